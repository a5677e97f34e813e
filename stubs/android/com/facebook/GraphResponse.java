/* Stand-in for the Facebook SDK's Graph response (see FacebookSdk). */
package com.facebook;

public class GraphResponse {
}
