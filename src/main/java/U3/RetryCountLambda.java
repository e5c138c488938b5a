/*
 * Reads the model's retry count on each call, so holders of this function see its current value
 * rather than a copy taken earlier.
 */
package U3;

import app.main.WebScreenModel;

import kotlin.jvm.functions.Function0;

public final class RetryCountLambda implements Function0<Object> {
    private final WebScreenModel model;

    public RetryCountLambda(WebScreenModel model, int index) {
        this.model = model;
    }

    @Override
    public Object invoke() {
        return model.retryCount;
    }
}
