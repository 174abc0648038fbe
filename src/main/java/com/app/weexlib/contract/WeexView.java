package com.app.weexlib.contract;

/** What a WeexWidget offers its host: the same calls, each handed on to its WeexPresenter. */
public interface WeexView extends WeexPresenter {
}
