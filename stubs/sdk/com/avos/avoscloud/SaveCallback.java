// Stand-in for LeanCloud's com.avos.avoscloud.SaveCallback: told on the main thread when a save ends.
package com.avos.avoscloud;

public abstract class SaveCallback {

    /** e is null when the save succeeded. */
    public abstract void done(AVException e);
}
