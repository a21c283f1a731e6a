package com.miralor.mopen.app.common.base;

import android.support.v4.app.Fragment;

import unnamed.BasePresenter;

/**
 * Fragment基类
 */
public class VFragment<T extends BasePresenter> extends Fragment {

}
