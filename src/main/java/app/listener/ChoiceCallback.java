package app.listener;

/**
 * Receives 0 from ChoiceZeroListener and 1 from ChoiceOneListener.
 */
public interface ChoiceCallback {

    /**
     * on option selected
     * @param position 0 first option, 1 second option
     */
    void onChoice(int position);
}
