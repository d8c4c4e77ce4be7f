// Stand-in for Facebook Audience Network (see AdView): any ad the callbacks report on.
package com.facebook.ads;

public interface Ad {
}
