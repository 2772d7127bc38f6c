// Stand-in for the Facebook Android SDK (the copy carried in this package): an error of the sign-in
// dialog.
package com.tf.facebook;

public class DialogError extends Throwable {
}
