package com.firebase.jobdispatcher;

import android.os.Bundle;

/**
 * Stand-in for Firebase JobDispatcher (the library is not served): what a running job is told.
 */
public interface JobParameters {

    String getTag();

    Bundle getExtras();
}
