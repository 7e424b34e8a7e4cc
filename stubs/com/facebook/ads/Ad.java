// Stand-in for Facebook Audience Network, an ad service this project cannot have: the types and
// members the facebook plugin calls, and no more.
package com.facebook.ads;

public interface Ad {
}
