// Stand-in for the Facebook Android SDK (the copy carried in this package): an error that the Graph
// API reports.
package com.tf.facebook;

public class FacebookError extends RuntimeException {
}
