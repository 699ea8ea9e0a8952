/*
 * Callback contract that receives the index of a chosen search engine.
 */
package app.browser.popup;

public interface EngineListener {

    void onEngineSelected(int position);

}
