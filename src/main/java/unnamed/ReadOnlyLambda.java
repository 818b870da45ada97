/*
 * Semantics lambda that marks a node read-only only when flag is false and the provider returns
 * true; every other case sets read-only to false. When flag is true, the provider is never called.
 */
package unnamed;

public final class ReadOnlyLambda extends LambdaBase implements OneArgFunction {
    
    public final boolean flag;
    public final Releasable provider;
    
    public ReadOnlyLambda(Releasable provider, boolean flag) {
        super(1);
        this.flag = flag;
        this.provider = provider;
    }
    
    @Override
    public final Object invoke(Object obj) {
        SemanticsConfig semantics = (SemanticsConfig) obj;
        if (!flag) {
            if (((Boolean) provider.invoke()).booleanValue()) {
                semantics.setReadOnly(true);
                return UnitResult.INSTANCE;
            }
        }
        semantics.setReadOnly(false);
        return UnitResult.INSTANCE;
    }
}
