package norraren.app.futurepia.messenger.model2;

public class Amount {
    private int amount;

    public int getAmount() {
        return amount;
    }
}
