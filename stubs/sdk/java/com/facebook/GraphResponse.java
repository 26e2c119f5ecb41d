// Stand-in for the Facebook Android SDK (not available here): the response handed to a
// GraphRequest callback next to its JSON object; it carries nothing here.
package com.facebook;

public class GraphResponse {
    GraphResponse() {
    }
}
