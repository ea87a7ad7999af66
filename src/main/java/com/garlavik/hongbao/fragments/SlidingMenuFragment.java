/*
 * Builds the sliding side menu hosted by MainActivity. onCreateView inflates the layout, and init
 * wires each menu entry plus the login, logout and user-name views to one shared click listener.
 * updateLoginStatus then shows either the user name with a logout button or a login button,
 * according to Session2. Clicks are routed by view id, and entries that need an account open
 * UserLoginActivity with a per-entry number when no one is logged in. Logout runs through Session2
 * behind a progress dialog; on success it clears local user state and notifies the single
 * registered OnLogOutListener.
 */
package com.garlavik.hongbao.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavik.framework.app.oSinfo.SuNetEvn;
import com.garlavik.framework.auth.Session2;
import com.garlavik.framework.dataFaceLoadView.faceUI.fragments.FaceBaseFragment;
import com.garlavik.framework.store.DB.beans.UserTable;
import com.garlavik.hongbao.R;
import com.garlavik.hongbao.activities.DealCommonWebViewActivity;
import com.garlavik.hongbao.activities.FeedBackActivity;
import com.garlavik.hongbao.activities.MainActivity;
import com.garlavik.hongbao.activities.OptionsActivity;
import com.garlavik.hongbao.activities.UserAddressListActivity;
import com.garlavik.hongbao.activities.UserHongBaoActivity;
import com.garlavik.hongbao.activities.UserLoginActivity;
import com.garlavik.hongbao.config.FaceHttpParamBuilder;
import com.garlavik.hongbao.config.Tao800API;
import com.garlavik.hongbao.util.UpdateUtil;
import com.garlavik.hongbao.util.Zhe800Util;

public class SlidingMenuFragment extends FaceBaseFragment {
	private static final String TAG = SlidingMenuFragment.class.getSimpleName();
	/**
	 * Host activity, set in onAttach; every navigation call and toast in this class uses it as the
	 * Context.
	 */
	private MainActivity mainActivity;

	private View mView;
	private TextView mUserNameTextView;
	private Button mLoginButton;
	private Button mLogoutButton;
	/**
	 * Created with the fragment, so it posts to the looper of the constructing thread; it is used
	 * only to re-enable the update entry after its delay.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Single logout observer; it stays null until setOnLogOutListener is called and is checked
	 * before use.
	 */
	private OnLogOutListener mLogOutListener;

	@Override
	public int getViewKey() {
		return 0;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the fragment is attached to any other activity, so
		// this menu can only live inside MainActivity.
		mainActivity = (MainActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Passing null as the parent means the root's layout attributes from XML are not applied,
		// and the container decides the size.
		mView = inflater.inflate(R.layout.layout_fragment_main_menu, null);
		init(mView);
		// Must come after init, because updateLoginStatus reads the views that init looks up.
		updateLoginStatus(true);
		return mView;
	}

	/**
	 * mOnClickListener is already non-null here even though it is declared below, because field
	 * initializers run during construction, before onCreateView.
	 */
	private void init(View view) {
		initMenu(view);
		mUserNameTextView = (TextView) view.findViewById(R.id.menu_user_name);
		mUserNameTextView.setOnClickListener(mOnClickListener);
		mLoginButton = (Button) view.findViewById(R.id.menu_login);
		mLoginButton.setOnClickListener(mOnClickListener);
		mLogoutButton = (Button) view.findViewById(R.id.menu_logout);
		mLogoutButton.setOnClickListener(mOnClickListener);
	}

	/**
	 * Every entry uses the same child ids, so each one looks up its own menu_txt and menu_img to
	 * set its label and icon, then sends clicks to the shared listener, which tells entries apart
	 * by their id.
	 */
	private void initMenu(View view) {

		View myHongbao = view.findViewById(R.id.menu_my_hongbao);
		((TextView) myHongbao.findViewById(R.id.menu_txt)).setText("我的红包");
		((ImageView) myHongbao.findViewById(R.id.menu_img)).setImageResource(R.drawable.img_menu_hongbao);
		myHongbao.setOnClickListener(mOnClickListener);

		View myDingdan = view.findViewById(R.id.menu_my_dingdan);
		((TextView) myDingdan.findViewById(R.id.menu_txt)).setText("我的订单");
		((ImageView) myDingdan.findViewById(R.id.menu_img)).setImageResource(R.drawable.img_menu_dingdan);
		myDingdan.setOnClickListener(mOnClickListener);

		View myDizhi = view.findViewById(R.id.menu_my_dizhi);
		((TextView) myDizhi.findViewById(R.id.menu_txt)).setText("我的地址");
		((ImageView) myDizhi.findViewById(R.id.menu_img)).setImageResource(R.drawable.img_menu_dizhi);
		myDizhi.setOnClickListener(mOnClickListener);

		View fankui = view.findViewById(R.id.menu_my_fankui);
		((TextView) fankui.findViewById(R.id.menu_txt)).setText("意见反馈");
		((ImageView) fankui.findViewById(R.id.menu_img)).setImageResource(R.drawable.img_menu_fankui);
		fankui.setOnClickListener(mOnClickListener);

		View gengxin = view.findViewById(R.id.menu_gengxin);
		((TextView) gengxin.findViewById(R.id.menu_txt)).setText("检查更新");
		((ImageView) gengxin.findViewById(R.id.menu_img)).setImageResource(R.drawable.img_menu_gengxin);
		gengxin.setOnClickListener(mOnClickListener);

		View guanyu = view.findViewById(R.id.menu_guanyu);
		((TextView) guanyu.findViewById(R.id.menu_txt)).setText("关于我们");
		((ImageView) guanyu.findViewById(R.id.menu_img)).setImageResource(R.drawable.img_menu_guanyu);
		guanyu.setOnClickListener(mOnClickListener);
	}

	/**
	 * 更新登陆状态
	 */
	public void updateLoginStatus(boolean needUpdate) {
		// Reads fields set in init, so calling this before onCreateView throws
		// NullPointerException.
		if (Session2.isLogin()) {
			mUserNameTextView.setVisibility(View.VISIBLE);
			mLoginButton.setVisibility(View.GONE);
			mLogoutButton.setVisibility(View.VISIBLE);
			// Only the logged-in branch sets the name; when logged out, the old text stays in the
			// view but is hidden.
			String name = Session2.getLoginUser().getName();
			mUserNameTextView.setText(name);
		} else {
			mUserNameTextView.setVisibility(View.GONE);
			mLoginButton.setVisibility(View.VISIBLE);
			mLogoutButton.setVisibility(View.GONE);
		}
	}

	/**
	 * One listener serves all menu views and dispatches on getId(); ids that match no case fall to
	 * default and are ignored.
	 */
	private Button.OnClickListener mOnClickListener = new Button.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.menu_login: {
				// The login button passes 114; the guarded entries below each pass their own
				// number (101, 100, 115) to UserLoginActivity.invoke.
				UserLoginActivity.invoke(mainActivity, 114);
				break;
			}

			case R.id.menu_logout: {
				doLogout();
				break;
			}

			case R.id.menu_my_fankui: {
				FeedBackActivity.invoke(mainActivity);
				break;
			}

			case R.id.menu_my_dizhi: {
				// The address, order and hongbao entries need a session; without one they open the
				// login screen instead of their target.
				if (Session2.isLogin()) {
					UserAddressListActivity.invoke(mainActivity, true);
				} else {
					UserLoginActivity.invoke(mainActivity, 101);
				}
				break;
			}

			case R.id.menu_my_dingdan: {
				if (Session2.isLogin()) {
					DealCommonWebViewActivity.invoke(mainActivity, Tao800API.getNetwork().USER_ORDER_WEB_URL);
				} else {
					UserLoginActivity.invoke(mainActivity, 100);
				}
				break;
			}

			case R.id.menu_my_hongbao: {
				if (Session2.isLogin()) {
					UserHongBaoActivity.invoke(mainActivity);
				} else {
					UserLoginActivity.invoke(mainActivity, 115);
				}
				break;
			}

			case R.id.menu_gengxin: {
				// Disabling the entry first blocks repeat taps, and it is re-enabled 5000 ms later
				// whether or not a network was found: a tap at t=0 makes further taps do nothing
				// until t=5 s.
				mView.findViewById(R.id.menu_gengxin).setClickable(false);
				if (SuNetEvn.getInstance().isHasNet()) {
					Zhe800Util.showToast(mainActivity, "正在检测新版本");
					UpdateUtil.checkBackgroundDate(mainActivity, true, true);
				} else {
					Zhe800Util.showToast(mainActivity, R.string.label_net_error);
				}

				// The runnable looks the view up through mView again when it fires, so it acts on
				// the view this fragment holds at that moment.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mView.findViewById(R.id.menu_gengxin).setClickable(true);
					}
				}, 5000);
				break;
			}

			case R.id.menu_guanyu: {
				OptionsActivity.invoke(mainActivity);
				break;
			}

			default:
				break;
			}
		}
	};

	private void doLogout() {
		// Without a network, only a toast is shown: no dialog opens, Session2 is not called, and
		// the login state is left unchanged.
		if (!SuNetEvn.getInstance().isHasNet()) {
			Zhe800Util.showToast(mainActivity, getString(R.string.app_net_crabs));
		} else {
			final ProgressDialog pd = new ProgressDialog(mainActivity);
			pd.setMessage("正在退出...");
			pd.show();

			// The dialog is closed only from these callbacks, so it stays up until Session2
			// reports success or failure.
			Session2.doLogout(Tao800API.getNetwork().PASSPORT_LOGIN_URL_HTTPS, FaceHttpParamBuilder.DOMAIN, new Session2.ILogoutCallback() {
				@Override
				public void logoutSuccess(String text) {
					// Local cleanup runs before the listener is told, so the listener sees user
					// info already reset and auto-login already disabled.
					Zhe800Util.showToast(mainActivity, text);
					Zhe800Util.initUserInfo();
					UserTable.getInstance().updateAutoLogin(false);
					if (mLogOutListener != null) {
						mLogOutListener.successLogOut();
					}
					// The dialog is not dismissed while the host activity is finishing.
					if (!mainActivity.isFinishing()) {
						pd.dismiss();
					}
				}

				@Override
				public void logoutFail() {
					// On failure, the session and stored user are left as they were; only the
					// toast and the dialog dismissal happen.
					Zhe800Util.showToast(mainActivity, "退出失败");
					if (!mainActivity.isFinishing()) {
						pd.dismiss();
					}
				}
			});
		}
	}

	public interface OnLogOutListener {
		public void successLogOut();
	}

	/**
	 * Replaces any earlier listener; passing null stops notifications.
	 */
	public void setOnLogOutListener(OnLogOutListener l) {
		mLogOutListener = l;
	}

	@Override
	public void setOnTop(boolean isTop) {
	}
}
