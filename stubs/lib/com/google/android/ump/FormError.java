// Stand-in for Google UMP consent: the error a consent form load reports (no form exists here).
package com.google.android.ump;

public class FormError {
}
