/*
 * One callback that receives an int value; its body does nothing.
 */
package norraren.app.futurepia.messenger.dto;

public class Listener {
    public void onValue(int value) {}

}
