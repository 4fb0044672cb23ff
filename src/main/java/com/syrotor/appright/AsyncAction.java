package com.syrotor.appright;

/** An action that AsyncDexLoader runs once the SDK is loaded. */
public interface AsyncAction {
    void call();
}
