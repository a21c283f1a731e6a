package unnamed;

/**
 * HMAC algorithms; toString gives the JCA name that Mac.getInstance accepts.
 */
public enum MacAlgorithm {
    HMAC_SHA_512("HmacSHA512");

    private final String name;

    MacAlgorithm(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
