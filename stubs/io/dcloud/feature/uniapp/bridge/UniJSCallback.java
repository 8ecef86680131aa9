// Stand-in for the uni-app host's JS callback, handed to a module method by the host.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);
}
