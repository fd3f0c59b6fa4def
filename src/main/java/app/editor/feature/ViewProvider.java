/*
 * Abstract source of a single View that subclasses supply.
 */
package app.editor.feature;

import android.view.View;

public abstract class ViewProvider
{
    public abstract View getView();
}
