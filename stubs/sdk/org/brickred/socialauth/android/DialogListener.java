// Stand-in for the SocialAuth Android DialogListener, so that the app builds and runs without it.
package org.brickred.socialauth.android;

import android.os.Bundle;

public interface DialogListener {
    void onComplete(Bundle values);

    void onError(SocialAuthError error);

    void onCancel();

    void onBack();
}
