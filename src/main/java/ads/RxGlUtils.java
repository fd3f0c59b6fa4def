/*
 * Two unrelated sets of static helpers with no shared state. The OpenGL ES 2.0 ones upload a
 * Bitmap into a 2D texture and compile and link a shader program, each returning a GL object name
 * or 0 on failure; they must run on a thread with a current GL context. The rest support RxJava 2
 * code: requested-amount bookkeeping on an AtomicLong with Long.MAX_VALUE meaning unbounded,
 * routing undeliverable errors to the thread's uncaught exception handler, rethrowing fatal
 * errors, and subscribing synchronously to Callable sources.
 */
package ads;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.text.TextUtils;

import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.MissingBackpressureException;
import io.reactivex.exceptions.OnErrorNotImplementedException;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.subscriptions.EmptySubscription;
import io.reactivex.internal.subscriptions.ScalarSubscription;
import io.reactivex.internal.util.ExceptionHelper;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;

import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

public final class RxGlUtils {

    /**
     * Creates a texture from image when textureId is -1, otherwise overwrites texture textureId
     * from its origin. Returns the texture name, or 0 when image is null or recycled, or when a GL
     * call throws.
     */
    public static int loadTexture(final Bitmap image, int textureId, boolean recycle) {

        try {
            final int[] textures = new int[1];
            if (image == null || image.isRecycled())
                return 0;
            // New texture: source-alpha blending is set up and depth testing turned off, then a
            // texture is generated with nearest filtering and edge clamping, and the full bitmap
            // is uploaded at its own size and format.
            if (textureId == -1) {
                GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA,
                        GLES20.GL_ONE_MINUS_SRC_ALPHA);
                GLES20.glEnable(GLES20.GL_BLEND);
                GLES20.glDisable(GLES20.GL_DEPTH_TEST);

                // Generate a texture object
                GLES20.glGenTextures(1, textures, 0);

                // Bind the texture object
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
                // Nearest filtering

                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
                        GLES20.GL_NEAREST);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
                        GLES20.GL_NEAREST);
                // Clamp so texture doesn't wrap around

                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
                        GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
                        GLES20.GL_CLAMP_TO_EDGE);
                if (image.isRecycled()) return 0;
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, image, 0);
            } else if (!image.isRecycled()) {
                // Bind the texture object
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
                // texSubImage2D writes at offset 0,0 without reallocating, so image must fit
                // within the size the texture was created with.
                GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, image);
                textures[0] = textureId;
            }
            // On the reuse path with a bitmap recycled after the first check, nothing is bound or
            // uploaded and textures[0] is still 0, so 0 is returned.
            int texId = textures[0];

            if (recycle) {
                // Recycled only after its pixels are in the texture; the caller must not use the
                // bitmap afterwards when recycle is true.
                image.recycle();
            }
            // Blending is left disabled on return, while depth testing stays disabled after a new
            // texture is made.
            GLES20.glDisable(GLES20.GL_BLEND);

            return texId;
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * Compiles one shader and returns its name, or deletes it and returns 0 if compilation failed;
     * the compile log is not returned.
     */
    public static int compileShader(String rawShaderCode, int shaderType, String shaderName) {
        int[] params = new int[1];
        int shader = GLES20.glCreateShader(shaderType);
        GLES20.glShaderSource(shader, rawShaderCode);
        GLES20.glCompileShader(shader);
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, params, 0);
        if (params[0] == 0) {
            String error = shaderName + "  Compilation\n";
            TextUtils.isEmpty(GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);

            return 0;
        }
        return shader;
    }

    /**
     * Compiles the vertex shader, then the fragment shader, and links them; any failure deletes
     * every object made so far and returns 0, so a nonzero result is a linked program.
     */
    public static int linkProgram(String vertexShaderSrc, String fragmentShaderSrc, String name) {
        int[] params = new int[1];
        int vertexShader = compileShader(vertexShaderSrc, GLES20.GL_VERTEX_SHADER, name);
        if (vertexShader != 0) {
            int fragmentShader = compileShader(fragmentShaderSrc, GLES20.GL_FRAGMENT_SHADER, name);
            if (fragmentShader != 0) {
                int glProgram = GLES20.glCreateProgram();
                GLES20.glAttachShader(glProgram, vertexShader);
                GLES20.glAttachShader(glProgram, fragmentShader);
                GLES20.glLinkProgram(glProgram);
                GLES20.glGetProgramiv(glProgram, GLES20.GL_LINK_STATUS, params, 0);
                // GL_LINK_STATUS is GL_TRUE (1) on success. Deleting the shaders here only marks
                // them; they stay alive while attached and are freed with the program.
                if (params[0] > 0) {
                    GLES20.glDeleteShader(vertexShader);
                    GLES20.glDeleteShader(fragmentShader);
                    return glProgram;
                }
                GLES20.glGetProgramInfoLog(glProgram);
                GLES20.glDeleteProgram(glProgram);
                GLES20.glDeleteShader(fragmentShader);

            }
            GLES20.glDeleteShader(vertexShader);
        }
        return 0;
    }

    /**
     * Returns source itself, without wrapping it.
     */
    public static <T> Flowable<T> identity(Flowable<T> source) {
        return source;
    }

    /**
     * Calls callable once and returns its Scheduler. A null result throws NullPointerException;
     * ExceptionHelper.wrapOrThrow rethrows Errors, passes RuntimeExceptions through and wraps
     * checked exceptions in RuntimeException.
     */
    public static Scheduler callScheduler(Callable<Scheduler> callable) {
        try {
            Scheduler scheduler = callable.call();
            Objects.requireNonNull(scheduler, "Scheduler Callable result can't be null");
            return scheduler;
        } catch (Throwable ex) {
            throw ExceptionHelper.wrapOrThrow(ex);
        }
    }

    /**
     * Disposable whose disposal runs an empty Runnable, so disposing it only marks it disposed.
     */
    public static Disposable newRunnableDisposable() {
        Runnable run = Functions.EMPTY_RUNNABLE;
        return Disposables.fromRunnable(run);
    }

    /**
     * Sends an error that cannot go to a subscriber to the current thread's uncaught exception
     * handler.
     */
    public static void reportError(Throwable error) {
        if (error == null) {
            error = new NullPointerException("onError called with null. Null values are generally not allowed in 2.x operators and sources.");
        }

        // These types are passed on as they are; any other error is wrapped in
        // UndeliverableException first, so an IOException arrives as an UndeliverableException
        // with the IOException as cause.
        boolean isBugged = error instanceof OnErrorNotImplementedException
                || error instanceof MissingBackpressureException
                || error instanceof IllegalStateException
                || error instanceof NullPointerException
                || error instanceof IllegalArgumentException
                || error instanceof CompositeException
                ;
        if (!isBugged) {
            error = new UndeliverableException(error);
        }
        error.printStackTrace();
        Thread thread = Thread.currentThread();
        // For a running thread, getUncaughtExceptionHandler returns its own handler or, if none
        // was set, its ThreadGroup.
        thread.getUncaughtExceptionHandler().uncaughtException(thread, error);
    }


    /**
     * Adds n with a compare-and-set loop and returns the value before the add, retrying when
     * another thread changed it in between; Long.MAX_VALUE is never changed. Example: 5 plus 10
     * stores 15 and returns 5, while MAX_VALUE - 1 plus 5 stores Long.MAX_VALUE.
     */
    public static long getAndAddCapped(AtomicLong requested, long n) {
        for (; ; ) {
            long current = requested.get();
            if (current == Long.MAX_VALUE) {
                return Long.MAX_VALUE;
            }
            long update = addCapped(current, n);
            if (requested.compareAndSet(current, update)) {
                return current;
            }
        }
    }


    /**
     * Subtracts n and returns the new value, again leaving Long.MAX_VALUE untouched.
     */
    public static long subtractRequested(AtomicLong requested, long n) {
        for (; ; ) {
            long current = requested.get();
            if (current == Long.MAX_VALUE) {
                return Long.MAX_VALUE;
            }
            long update = current - n;
            // Producing more than requested is reported as IllegalStateException and clamped: 3
            // minus 5 gives -2, which is reported, and 0 is stored.
            if (update < 0) {
                reportError(new IllegalStateException("More produced than requested: " + update));
                update = 0L;
            }
            if (requested.compareAndSet(current, update)) {
                return update;
            }
        }
    }


    /**
     * Smallest power of two at or above value: 5 gives 1 << (32 - 29) = 8, 8 gives 8 and 1 gives
     * 1. For 0 the shift count is 32, which Java masks to 0, giving 1; values above 2^30 give 1 <<
     * 31, which is Integer.MIN_VALUE.
     */
    public static int nextPowerOfTwo(int value) {
        return 1 << (32 - Integer.numberOfLeadingZeros(value - 1));
    }

    /**
     * Rethrows VirtualMachineError, ThreadDeath and LinkageError; any other Throwable returns
     * normally so the caller can deliver it through onError.
     */
    public static void throwIfFatal(Throwable t) {
        if (t instanceof VirtualMachineError) {
            throw (VirtualMachineError) t;
        } else if (t instanceof ThreadDeath) {
            throw (ThreadDeath) t;
        } else if (t instanceof LinkageError) {
            throw (LinkageError) t;
        }
    }

    // Subscribes directly when the source (and the mapped publisher) can be called synchronously
    @SuppressWarnings("unchecked")
    public static <T, R> boolean tryScalarSubscribe(Publisher<T> source, Subscriber<? super R> subscriber, Function<? super T, ? extends Publisher<? extends R>> mapper) {
        // Returns true when source is a Callable and the subscriber was fully handled here. false
        // means the caller must subscribe normally. A null from the source or from a Callable
        // mapped publisher completes empty. On every path subscriber.onSubscribe is called before
        // onComplete or subscriber.onError.
        if (source instanceof Callable) {
            T t;

            try {
                // The source's single value is computed here, synchronously, on the caller's
                // thread.
                t = ((Callable<T>) source).call();
            } catch (Throwable ex) {
                // Fatal errors escape from this method instead of reaching the subscriber.
                throwIfFatal(ex);
                subscriber.onSubscribe(EmptySubscription.INSTANCE);
                subscriber.onError(ex);
                return true;
            }

            if (t == null) {
                subscriber.onSubscribe(EmptySubscription.INSTANCE);
                subscriber.onComplete();
                return true;
            }

            Publisher<? extends R> r;

            try {
                // A mapper returning null becomes a NullPointerException delivered through
                // onError.
                r = Objects.requireNonNull(mapper.apply(t), "The mapper returned a null Publisher");
            } catch (Throwable ex) {
                throwIfFatal(ex);
                subscriber.onSubscribe(EmptySubscription.INSTANCE);
                subscriber.onError(ex);
                return true;
            }

            if (r instanceof Callable) {
                R u;

                try {
                    u = ((Callable<R>) r).call();
                } catch (Throwable ex) {
                    throwIfFatal(ex);
                    subscriber.onSubscribe(EmptySubscription.INSTANCE);
                    subscriber.onError(ex);
                    return true;
                }

                if (u == null) {
                    subscriber.onSubscribe(EmptySubscription.INSTANCE);
                    subscriber.onComplete();
                    return true;
                }
                // ScalarSubscription emits u and then completes once the subscriber requests.
                subscriber.onSubscribe(new ScalarSubscription<R>(subscriber, u));
            } else {
                // A non-Callable mapped publisher is subscribed to directly, skipping any wrapping
                // operator.
                r.subscribe(subscriber);
            }
            return true;
        }
        return false;
    }


    /**
     * Sum of two request amounts saturated at Long.MAX_VALUE: MAX_VALUE - 1 plus 5 overflows to a
     * negative number and yields MAX_VALUE. Any negative sum, including one from negative inputs,
     * is returned as MAX_VALUE.
     */
    public static long addCapped(long a, long b) {
        long u = a + b;
        if (u < 0) {
            return Long.MAX_VALUE;
        }
        return u;
    }
}
