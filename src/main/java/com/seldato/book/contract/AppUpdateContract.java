/*
 * A callback interface that a screen implements to hear the outcome of a version check and of
 * loading the user profile.
 */
package com.seldato.book.contract;

import com.seldato.book.bean.VersionBean;

public class AppUpdateContract {

    public interface AppUpdateView{
        void checkVersionSucc(VersionBean versionBean);
        void checkVersionFail();

        void userGetSucc();
        void userGetFail();
    }

}
