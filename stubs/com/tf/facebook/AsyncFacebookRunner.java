// Stand-in for the Facebook Android SDK (the copy carried in this package): the runner for requests
// in the background; it is only ever created, never asked to run anything.
package com.tf.facebook;

public class AsyncFacebookRunner {
	public AsyncFacebookRunner(Facebook facebook) {
	}
}
