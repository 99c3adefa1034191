/*
 * Factory that ObjectPool uses to create each new, empty RequestParams.
 */
package omz.elate.mobile.sdk.b;

import omz.elate.mobile.sdk.a.RequestParams;

public class RequestParamsFactory implements ObjectFactory {


    @Override
    public Resettable create() {
        return new RequestParams();
    }
}
