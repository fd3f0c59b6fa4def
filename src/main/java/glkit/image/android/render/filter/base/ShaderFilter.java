package glkit.image.android.render.filter.base;

/**
 * A filter built from its own vertex and fragment shaders.
 */
public class ShaderFilter extends BaseFilter {

    public ShaderFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }
}
