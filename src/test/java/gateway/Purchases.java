package gateway;

import java.time.LocalDateTime;

/** For tests only: puts a purchase straight into the gateway stand-in's data, as a paid bill would. */
public final class Purchases {

    private Purchases() {
    }

    /** Records that the user bought the content now, for a period of 30 days. */
    public static void add(String userId, String contentId) {
        LocalDateTime now = LocalDateTime.now();
        synchronized (Gateway.class) {
            Gateway.PURCHASES.add(new String[]{userId, contentId, now.format(Gateway.TIME), now.plusDays(30).format(Gateway.TIME)});
        }
    }
}
