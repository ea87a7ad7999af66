/*
 * Cursor for one paged list: the request URL and params, paging flags, the next page number, a
 * one-slot prefetch cache and the prototype object that loads and parses pages. Loads read
 * getPageNo(), a success calls toNextPage() and a restart calls toStart(). A prefetch records its
 * page with setPreLoadPageNo, so isHasReload() can tell whether the cache matches the page about
 * to be requested.
 */
package com.garlavik.framework.dataFaceLoadView.faceDomain.util;

import com.garlavik.framework.dataFaceLoadView.faceDomain.interfacesDomain.AutoLoadSelfProcess;
import com.garlavik.hongbao.config.FaceHttpParamBuilder;

/**
 * 一个列表的加载游标：请求地址与参数、分页状态、一格预加载缓存，以及用来克隆的原型对象
 */
public class LoadCursorSetting<T extends AutoLoadSelfProcess> {

    /**
     * 判断是否还有下一页的方式：1 读取头部的has_next；4 满页即认为还有下一页
     */
    public int MustLoadMoreType;
    /**
     * 显示方式：1 每页追加在后面；其他 每页替换全部
     */
    public int MustLoadedShowType;
    /**
     * 每页条数，作为per_page发送
     */
    public int MustEverTimeNumber;

    public boolean isMustCaCheLoad;      // 先从预加载缓存取
    public boolean isMustRemoveTheSame;  // 按ID去重
    public boolean isMustPreLoadItem;    // 滑动到接近末尾时预加载下一页

    public boolean isMustNeedLoadData = true;
    public boolean isMustLoadOnlyOneTimes;
    public boolean isMustSort;

    /**
     * Starts true so the first page is always tried; loadSetting sets it after each parse, and
     * toStart() sets it back to true.
     */
    public boolean isHasNext = true;
    /**
     * 正在从第一页重新加载（此时不读缓存）
     */
    public boolean isReLoadFromSart;
    /**
     * 从第一页重新加载成功后清掉原有数据
     */
    public boolean isReLoadFromSartRemoveAll;

    /**
     * 一格缓存：预加载得到的下一页原始数据，读出即删除
     */
    public String preLoadString;
    /**
     * 0 means nothing is cached, since page numbers start at 1.
     */
    private int preLoadPageNo;

    private int pageNo = 1;

    private String url;
    private T obj;
    private FaceHttpParamBuilder params;

    public LoadCursorSetting(int mustLoadMoreType, int mustLoadedShowType, int mustEverTimeNumber,
                             boolean isMustCaCheLoad, boolean isMustRemoveTheSame, boolean isMustPreLoadItem,
                             String url, T obj, FaceHttpParamBuilder params) {
        this.MustLoadMoreType = mustLoadMoreType;
        this.MustLoadedShowType = mustLoadedShowType;
        this.MustEverTimeNumber = mustEverTimeNumber;
        this.isMustCaCheLoad = isMustCaCheLoad;
        this.isMustRemoveTheSame = isMustRemoveTheSame;
        this.isMustPreLoadItem = isMustPreLoadItem;
        this.url = url;
        this.obj = obj;
        this.params = params;
    }

    public T getObj() {
        return obj;
    }

    public String getUrl() {
        return url;
    }

    public FaceHttpParamBuilder getParams() {
        return params;
    }

    /**
     * 下一次要请求的页码，从1开始
     */
    public int getPageNo() {
        return pageNo;
    }

    /**
     * 本页加载成功，游标移到下一页
     */
    public void toNextPage() {
        // Example: after page 1 succeeds, pageNo becomes 2, and the restart flag is cleared
        // because the first page has arrived.
        pageNo++;
        isReLoadFromSart = false;
    }

    /**
     * 回到第一页：有下一页，清空缓存，标记为从头加载
     */
    public void toStart() {
        pageNo = 1;
        isHasNext = true;
        isReLoadFromSart = true;
        preLoadString = null;
        preLoadPageNo = 0;
    }

    /**
     * 缓存中放的是第几页
     */
    public void setPreLoadPageNo(int preLoadPageNo) {
        this.preLoadPageNo = preLoadPageNo;
    }

    /**
     * 缓存里的正是下一次要请求的页时为真，此时可从缓存加载
     */
    public boolean isHasReload() {
        // Example: a prefetch stored with setPreLoadPageNo(3) while pageNo is 3 gives true; once
        // toNextPage() moves pageNo to 4 it is false, so a stale page is not reused, and after
        // toStart() 0 never matches 1.
        return preLoadPageNo == pageNo;
    }
}
