/* Stand-in for the Cauly ad SDK's HTTPS client (not served). */
package com.fsn.cauly.Y;

public class bq {
}
