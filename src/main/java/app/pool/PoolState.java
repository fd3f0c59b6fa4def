package app.pool;

/**
 * Whether a pooled object sits in its pool: FactoryPool sets the flag on release and clears it
 * when it hands the object out.
 */
public abstract class PoolState {

    public static final class DefaultPoolState extends PoolState {
        public volatile boolean released;
    }
}
