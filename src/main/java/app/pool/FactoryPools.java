package app.pool;

import android.util.Log;

import androidx.core.util.Pools;

/**
 * Helpers for pools that create objects on demand when empty.
 */
public final class FactoryPools {
    public static final Resetter<Object> NO_OP_RESETTER =
            new Resetter<Object>() {
                @Override
                public void reset(Object object) {
                    // Do nothing.
                }
            };

    /**
     * Resets objects when they are released to a pool.
     */
    public interface Resetter<T> {
        void reset(T object);
    }

    /**
     * Creates new objects when the pool has none to hand out.
     */
    public interface Factory<T>{
        T create();
    }

    /**
     * Object that exposes the state telling whether it currently sits in a pool.
     */
    public interface Poolable {
        PoolState getPoolState();
    }

    /**
     * Creates a synchronized pool with the given capacity that creates objects with the factory when empty.
     */
    public static <T extends Poolable> Pools.Pool<T> createPool(int size, Factory<T> factory) {
        Pools.Pool<T> pool = new Pools.SynchronizedPool<T>(size);
        // Raw type is needed because NO_OP_RESETTER is typed for Object and cannot be assigned to
        // Resetter<T> directly.
        Resetter resetter = NO_OP_RESETTER;
        return new FactoryPool<T>(pool, factory, resetter);
    }

    /**
     * Wraps a pool so that acquire never returns null: an empty pool falls back to the factory.
     */
    public static final class FactoryPool<T> implements Pools.Pool<T> {
        public final Pools.Pool<T> synchronizedPool;
        public final Factory<T> factory;
        public final Resetter<T> resetter;

        public FactoryPool(Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
            synchronizedPool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public boolean release(T instance) {
            // Any Poolable passed here must return a PoolState.DefaultPoolState, or the cast
            // throws ClassCastException. The flag is set before reset runs.
            if (instance instanceof Poolable) {
                ((PoolState.DefaultPoolState) ((Poolable) instance).getPoolState()).released = true;
            }
            resetter.reset(instance);
            // Returns false when the pool is full, and the instance is then not kept.
            return synchronizedPool.release(instance);
        }

        @Override
        public T acquire() {
            Object result = synchronizedPool.acquire();
            // Null means the wrapped pool is empty, so a fresh object is built.
            if (result == null) {
                result = factory.create();
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }
            // Marks the object as in use on both paths, pooled or newly created.
            if (result instanceof Poolable) {
                ((PoolState.DefaultPoolState) ((Poolable) result).getPoolState()).released = false;
            }
            return (T) result;
        }
    }
}
