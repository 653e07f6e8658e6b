// Stand-in for the Facebook SDK's GraphResponse (a sign-in service): an empty answer.
package com.facebook;

public class GraphResponse {

    GraphResponse() {
    }
}
