// Stand-in for Play Core tasks, part of a store service that is not rebuilt here.
package com.google.android.play.core.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
