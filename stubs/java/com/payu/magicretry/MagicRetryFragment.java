package com.payu.magicretry;

import android.support.v4.app.Fragment;

/** Stand-in for PayU's retry screen (the library is not served): an empty fragment. */
public class MagicRetryFragment extends Fragment {
}
