package stubserver;

import com.pelbera.model.COMSfbzResponse;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import stubserver.StubServer.Account;
import stubserver.StubServer.Locksmith;
import stubserver.StubServer.Notice;
import stubserver.StubServer.Order;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Report;
import stubserver.StubServer.Transaction;

/**
 * Everything the stand-in server knows, in memory. Not thread-safe by itself: StubServer and
 * LockerApi touch it only while holding its monitor (synchronized (state)).
 */
final class State {

    /** A refused API call; its message is the reason shown to the user, in the app's language. */
    static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Refusal(String reason) {
            super(reason, null, false, false);
        }
    }

    final String base;                                              // http://127.0.0.1:PORT
    final Map<String, Locksmith> roster = new LinkedHashMap<>();    // by licenceid
    final Map<String, Account> accounts = new LinkedHashMap<>();    // by phone
    final Map<String, String> cleared = new HashMap<>();            // phone -> licenceid, roster check passed
    final Map<String, String[]> codes = new HashMap<>();            // "purpose:phone" -> {code, subject}
    final Map<String, String> lastCodes = new LinkedHashMap<>();    // phone -> last code texted to it
    final List<Notice> notices = new ArrayList<>();
    final List<Reply> signs = new ArrayList<>();
    final List<Reply> feedbacks = new ArrayList<>();
    final Map<String, Order> orders = new LinkedHashMap<>();        // by no
    final List<Transaction> transactions = new ArrayList<>();
    final List<Report> locations = new ArrayList<>();
    final List<Report> warnings = new ArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();              // uploaded pictures by file name
    List<COMSfbzResponse.Standard> feeTable;

    private final Map<String, Long> lastStamps = new HashMap<>();
    private final Map<String, Integer> serials = new HashMap<>();
    private final Random random = new SecureRandom();

    State(String base, List<COMSfbzResponse.Standard> feeTable) {
        this.base = base;
        this.feeTable = feeTable;
    }

    static Refusal refuse(String reason) {
        return new Refusal(reason);
    }

    /** Refuses the call with this reason unless ok. */
    static void check(boolean ok, String reason) {
        if (!ok) {
            throw refuse(reason);
        }
    }

    /** The account of a phone, or a refusal saying the phone is not registered. */
    Account account(String phone) {
        Account a = phone == null ? null : accounts.get(phone);
        check(a != null, "该手机号未注册");
        return a;
    }

    Account accountOfLicence(String licenceid) {
        for (Account a : accounts.values()) {
            if (a.licenceid.equals(licenceid)) {
                return a;
            }
        }
        return null;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Server time in seconds, but strictly increasing within one kind (per locksmith for orders and
     * transactions), so that the app's "everything after the newest one I have" queries never skip
     * an item made in the same second.
     */
    long stamp(String kind) {
        long t = Math.max(now(), lastStamps.getOrDefault(kind, 0L) + 1);
        lastStamps.put(kind, t);
        return t;
    }

    String next(String prefix) {
        return String.format("%s%06d", prefix, serials.merge(prefix, 1, Integer::sum));
    }

    String url(String path, String name) {
        return base + path + URLEncoder.encode(name, StandardCharsets.UTF_8);
    }

    /** "Texts" a fresh 6-digit code to a phone: prints it and keeps it for the check and the admin side. */
    void text(String purpose, String phone, String subject) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(purpose + ":" + phone, new String[] {code, subject});
        lastCodes.put(phone, code);
        System.out.println("[stub sms] to " + phone + ": 验证码 " + code + " (" + purpose + ")");
    }

    /** Checks a code texted for a purpose; subject, when given, must be what it was texted about. */
    void checkCode(String purpose, String phone, String code, String subject) {
        String[] sent = codes.get(purpose + ":" + phone);
        check(sent != null, "请先获取验证码");
        check(sent[0].equals(code) && (subject == null || subject.equals(sent[1])), "验证码错误");
    }

    /** Moves an account and everything kept for it from one phone to another. */
    void movePhone(Account a, String newPhone) {
        String old = a.phone;
        accounts.remove(old);
        a.phone = newPhone;
        accounts.put(newPhone, a);
        roster.get(a.licenceid).phone = newPhone;
        for (Order o : orders.values()) {
            o.lockerphone = old.equals(o.lockerphone) ? newPhone : o.lockerphone;
        }
        for (Transaction t : transactions) {
            t.lockerphone = old.equals(t.lockerphone) ? newPhone : t.lockerphone;
        }
        for (List<Report> list : List.of(locations, warnings)) {
            for (Report r : list) {
                r.phone = old.equals(r.phone) ? newPhone : r.phone;
            }
        }
        for (List<Reply> list : List.of(signs, feedbacks)) {
            for (Reply r : list) {
                r.phone = old.equals(r.phone) ? newPhone : r.phone;
            }
        }
    }
}
