package com.payu.custombrowser;

/**
 * Stand-in for PayU's custom browser (the library is not served): the base the app's payment
 * helper builds on. The helper only adds its own members, so this holds nothing.
 */
public class CustomBrowser {
}
