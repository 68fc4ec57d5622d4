package melrevik;

public final class R {

    private R() {
    }
}
