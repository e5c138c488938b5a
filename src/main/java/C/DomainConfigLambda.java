/*
 * A no-argument function that reads DomainConfig, choosing what to read by the index fixed at
 * construction.
 */
package C;

import app.config.DomainConfig;

import kotlin.jvm.functions.Function0;

/** Reads DomainConfig: 15 the domains, 16 the current domain. */
public final class DomainConfigLambda implements Function0<Object> {
    private final int index;

    public DomainConfigLambda(int index) {
        this.index = index;
    }

    @Override
    public Object invoke() {
        // Every index except 15 gives the current domain.
        return index == 15 ? DomainConfig.INSTANCE.getDomains() : DomainConfig.INSTANCE.getCurrentDomain();
    }
}
