// Stand-in for the Agora RTM SDK's ResultCallback: the answer to one asynchronous request.
package io.agora.rtm;

public interface ResultCallback<T> {
    void onSuccess(T responseInfo);

    void onFailure(ErrorInfo errorInfo);
}
