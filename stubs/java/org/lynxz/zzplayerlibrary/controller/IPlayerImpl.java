/*
 * Stand-in for org.lynxz.zzplayerlibrary.controller.IPlayerImpl (ZZVideoPlayer library, not served
 * here): what the video player tells the app. Each call does nothing unless the app overrides it.
 */
package org.lynxz.zzplayerlibrary.controller;

public abstract class IPlayerImpl {

    /** The video can't go on: no network for an online video. */
    public void onNetWorkError() {
    }

    /** The back button of the title bar. */
    public void onBack() {
    }

    /** The video played to its end. */
    public void onComplete() {
    }

    /** The video can't be played. */
    public void onError() {
    }
}
