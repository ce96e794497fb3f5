package stubserver;

import static stubserver.State.check;
import static stubserver.State.refuse;
import static stubserver.StubServer.convert;

import com.google.gson.Gson;
import com.pelbera.model.*;

import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import stubserver.StubServer.Account;
import stubserver.StubServer.Locksmith;
import stubserver.StubServer.Notice;
import stubserver.StubServer.Order;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Report;
import stubserver.StubServer.Transaction;

/**
 * The app's API: one method per <name>.do, taking and answering the app's own COM* classes
 * (converted to and from the stand-in's own classes by field name, which they share).
 * A refusal is thrown as State.Refusal and answered as {"result":"error","reason":...}.
 * Times are seconds since the epoch; year and month are those of the server's time zone.
 */
final class LockerApi {

    static final String OK = "ok";
    private static final String MOBILE = "[1][34578]\\d{9}";

    private record Route(Class<?> type, Function<Object, Object> op) {}

    private final State s;
    private final Map<String, Route> routes = new HashMap<>();

    LockerApi(State state) {
        s = state;
        route("registerpincoderequest", COMRegisterPinCodeRequest.class, this::registerPinCodeRequest);
        route("registerpincodeverify", COMVerifyRegisterPinCodeRequest.class, this::registerPinCodeVerify);
        route("register", COMRegisterRequest.class, this::register);
        route("login", COMLoginRequest.class, this::login);
        route("logout", COMLogoutRequest.class, this::logout);
        route("updatepassword", COMUpdatePasswordRequest.class, this::updatePassword);
        route("resetpasswordcheck", COMPhoneRequest.class, this::resetPasswordCheck);
        route("resetpassword", COMZhmmRequest.class, this::resetPassword);
        route("updatephonepincoderequest", COMUpdatePhonePinCodeRequest.class, this::updatePhonePinCodeRequest);
        route("updatephone", COMUpdatePhoneRequest.class, this::updatePhone);
        route("smithstatus", COMMxRequest.class, this::smithStatus);
        route("location", COMBjRequest.class, r -> report(s.locations, r));
        route("warn", COMBjRequest.class, r -> report(s.warnings, r));
        route("phonecallback", COMCallphoneRequest.class, this::phoneCallback);
        route("updaterecord", COMJydjRequest.class, this::updateRecord);
        route("downloadrecords", COMLsjyRequest.class, this::downloadRecords);
        route("notices", COMXctbRequest.class, this::notices);
        route("sign", COMXctbqsRequest.class, r -> reply(s.signs, r.no, r.phone, null));
        route("feedback", COMXctbfkRequest.class, r -> reply(s.feedbacks, r.no, r.phone, r.txt));
        route("request", COMWxddRequest.class, this::requests);
        route("coststandard", COMSfbzRequest.class, this::costStandard);
    }

    private <T> void route(String name, Class<T> type, Function<T, ?> op) {
        routes.put(name, new Route(type, o -> op.apply(type.cast(o))));
    }

    boolean knows(String name) {
        return routes.containsKey(name);
    }

    /** Runs one call; the caller holds the state's lock. Throws Refusal or JsonParseException. */
    Object call(String name, String json, Gson gson) throws ReflectiveOperationException {
        Route route = routes.get(name);
        Object request = gson.fromJson(json, route.type());
        if (request == null) {
            request = route.type().getDeclaredConstructor().newInstance();
        }
        return route.op().apply(request);
    }

    private static COMNormalResponse normal() {
        COMNormalResponse r = new COMNormalResponse();
        r.result = OK;
        return r;
    }

    private static COMReasonResponse reasonOk() {
        COMReasonResponse r = new COMReasonResponse();
        r.result = OK;
        return r;
    }

    private static void checkPassword(String password) {
        check(password != null && password.length() >= 6, "密码至少为六位数");
    }

    // ---- registration and account ----

    COMReasonResponse registerPinCodeRequest(COMRegisterPinCodeRequest r) {
        Locksmith l = r.licenceid == null ? null : s.roster.get(r.licenceid);
        check(l != null, "证件编号不存在");
        check(l.personalid.equalsIgnoreCase(String.valueOf(r.personalid)), "身份证号与证件信息不符");
        check(l.phone.equals(r.phone), "手机号与登记信息不符");
        check(!s.accounts.containsKey(r.phone), "该手机号已注册");
        check(s.accountOfLicence(l.licenceid) == null, "该证件已注册");
        s.cleared.put(r.phone, l.licenceid);
        s.text("register", r.phone, l.licenceid);
        return reasonOk();
    }

    COMReasonResponse registerPinCodeVerify(COMVerifyRegisterPinCodeRequest r) {
        s.checkCode("register", r.phone, r.pincode, null);
        check(!s.accounts.containsKey(r.phone), "该手机号已注册");
        return reasonOk();
    }

    /** Needs a passed roster check (registerpincoderequest); the code check is the app's choice. */
    COMNormalResponse register(COMRegisterRequest r) {
        String licenceid = r.phone == null ? null : s.cleared.get(r.phone);
        check(licenceid != null, "请先校验注册信息");
        check(!s.accounts.containsKey(r.phone), "该手机号已注册");
        check(s.accountOfLicence(licenceid) == null, "该证件已注册");
        checkPassword(r.password);
        Account a = new Account();
        a.phone = r.phone;
        a.password = r.password;
        a.licenceid = licenceid;
        s.accounts.put(a.phone, a);
        s.cleared.remove(a.phone);
        s.codes.remove("register:" + a.phone);
        return normal();
    }

    COMLoginResponse login(COMLoginRequest r) {
        Account a = s.account(r.phone);
        check(a.password.equals(r.password), "密码错误");
        a.deviceid = r.deviceid;
        a.online = true;
        COMLoginResponse o = convert(s.roster.get(a.licenceid), COMLoginResponse.class);
        o.result = OK;
        o.phone = a.phone;
        o.my2dcode = s.url("/card/locker/", a.licenceid);
        return o;
    }

    COMNormalResponse logout(COMLogoutRequest r) {
        Account a = s.account(r.phone);
        if (r.deviceid == null || r.deviceid.equals(a.deviceid)) {
            a.deviceid = null;
        }
        a.online = false;
        a.status = "free";
        return normal();
    }

    COMNormalResponse updatePassword(COMUpdatePasswordRequest r) {
        Account a = s.account(r.phone);
        check(a.password.equals(r.oldpassword), "原密码错误");
        checkPassword(r.newpassword);
        a.password = r.newpassword;
        return normal();
    }

    COMNormalResponse resetPasswordCheck(COMPhoneRequest r) {
        s.account(r.phone);
        s.text("reset", r.phone, null);
        return normal();
    }

    COMNormalResponse resetPassword(COMZhmmRequest r) {
        Account a = s.account(r.phone);
        s.checkCode("reset", r.phone, r.pincode, null);
        checkPassword(r.newpassword);
        a.password = r.newpassword;
        s.codes.remove("reset:" + r.phone);
        return normal();
    }

    COMReasonResponse updatePhonePinCodeRequest(COMUpdatePhonePinCodeRequest r) {
        s.account(r.phone);
        checkNewPhone(r.phone, r.newphone);
        s.text("updatephone", r.newphone, r.phone);
        return reasonOk();
    }

    COMNormalResponse updatePhone(COMUpdatePhoneRequest r) {
        Account a = s.account(r.phone);
        checkNewPhone(r.phone, r.newphone);
        s.checkCode("updatephone", r.newphone, r.pincode, r.phone);
        s.codes.remove("updatephone:" + r.newphone);
        s.movePhone(a, r.newphone);
        return normal();
    }

    private void checkNewPhone(String phone, String newPhone) {
        check(newPhone != null && newPhone.matches(MOBILE), "手机号输入有误");
        check(!newPhone.equals(phone), "请输入新的手机号");
        check(!s.accounts.containsKey(newPhone), "该手机号已注册");
    }

    // ---- locksmith at work ----

    COMNormalResponse smithStatus(COMMxRequest r) {
        Account a = s.account(r.phone);
        check("free".equals(r.status) || "busy".equals(r.status), "状态无效");
        a.status = r.status;
        return normal();
    }

    COMNormalResponse report(List<Report> into, COMBjRequest r) {
        s.account(r.phone);
        Report p = convert(r, Report.class);
        p.received = State.now();
        p.time = r.time != 0 ? r.time : p.received;
        into.add(p);
        return normal();
    }

    COMNormalResponse phoneCallback(COMCallphoneRequest r) {
        Order o = r.no == null ? null : s.orders.get(r.no);
        check(o != null, "订单不存在");
        check(o.lockerphone.equals(r.lockerphone), "该订单不属于您");
        o.callbacks.add(State.now());
        return normal();
    }

    COMJydjResponse updateRecord(COMJydjRequest r) {
        s.account(r.lockerphone);
        check(s.feeTable.stream().anyMatch(f -> f.locktype.equals(r.locktype)), "锁类型无效");
        check(r.cost >= 0, "金额无效");
        Order order = null;
        if (r.requestno != null && !r.requestno.isEmpty()) {
            order = s.orders.get(r.requestno);
            check(order != null && order.lockerphone.equals(r.lockerphone), "订单不存在");
            check(!"3".equals(order.orderstate) && !"4".equals(order.orderstate), "订单已取消");
            check(!"5".equals(order.orderstate), "订单已完成");
        }
        if (r.pics == null) {
            r.pics = new ArrayList<>();
        }
        List<byte[]> images = new ArrayList<>();
        for (COMJydjRequest.Pics p : r.pics) {
            try {
                images.add(Base64.getDecoder().decode(String.valueOf(p.picstring).replaceAll("\\s", "")));
            } catch (IllegalArgumentException e) {
                throw refuse("图片数据无效");
            }
        }
        Transaction t = convert(r, Transaction.class);
        t.transactionid = s.next("JY");
        t.date = s.stamp("record:" + r.lockerphone);
        t.requestno = order == null ? null : order.no;
        t.my2dcode = s.url("/card/record/", t.transactionid);
        for (int i = 0; i < images.size(); i++) {
            String file = s.next("p") + extension(images.get(i));
            s.files.put(file, images.get(i));
            t.pics.get(i).picstring = s.url("/files/", file);
        }
        s.transactions.add(t);
        if (order != null) {
            order.orderstate = "5";
            order.transactionid = t.transactionid;
        }
        COMJydjResponse o = convert(t, COMJydjResponse.class);
        o.result = OK;
        return o;
    }

    private static String extension(byte[] img) {
        if (img.length > 3 && (img[0] & 0xff) == 0xff && (img[1] & 0xff) == 0xd8) {
            return ".jpg";
        }
        if (img.length > 8 && img[0] == (byte) 0x89 && img[1] == 'P' && img[2] == 'N' && img[3] == 'G') {
            return ".png";
        }
        return ".bin";
    }

    COMLsjyResponse downloadRecords(COMLsjyRequest r) {
        s.account(r.lockerphone);
        long from;
        long to;
        try {
            YearMonth month = YearMonth.of(Integer.parseInt(r.year.trim()), Integer.parseInt(r.month.trim()));
            from = month.atDay(1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
            to = month.plusMonths(1).atDay(1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        } catch (RuntimeException e) {
            throw refuse("日期格式错误");
        }
        COMLsjyResponse o = new COMLsjyResponse();
        o.records = new ArrayList<>();
        for (Transaction t : s.transactions) {
            if (t.lockerphone.equals(r.lockerphone) && t.date >= from && t.date < to
                    && t.date > r.localmaxtransactiontime) {
                o.records.add(convert(t, COMLsjyResponse.Records.class));
                o.income += t.cost;
            }
        }
        o.records.sort(Comparator.comparingLong(rec -> rec.date));
        o.sum = o.records.size();
        o.result = OK;
        return o;
    }

    // ---- notices, orders, fee table ----

    COMXctbResponse notices(COMXctbRequest r) {
        s.account(r.lockerphone);
        COMXctbResponse o = new COMXctbResponse();
        o.notices = new ArrayList<>();
        for (Notice n : s.notices) {
            if (n.publishertime > r.localmaxnoticetime) {
                o.notices.add(convert(n, COMXctbResponse.Notices.class));
            }
        }
        o.notices.sort(Comparator.comparingInt(n -> n.publishertime));
        o.sum = String.valueOf(o.notices.size());
        o.result = OK;
        return o;
    }

    COMNormalResponse reply(List<Reply> into, String no, String phone, String txt) {
        s.account(phone);
        check(s.notices.stream().anyMatch(n -> n.no.equals(no)), "通知不存在");
        if (txt == null && into.stream().anyMatch(x -> x.no.equals(no) && x.phone.equals(phone))) {
            return normal(); // signed already
        }
        check(txt == null || !txt.trim().isEmpty(), "反馈内容不能为空");
        Reply x = new Reply();
        x.no = no;
        x.phone = phone;
        x.txt = txt;
        x.time = State.now();
        into.add(x);
        return normal();
    }

    COMWxddResponse requests(COMWxddRequest r) {
        s.account(r.lockerphone);
        COMWxddResponse o = new COMWxddResponse();
        o.requests = new ArrayList<>();
        for (Order d : s.orders.values()) {
            if (d.lockerphone.equals(r.lockerphone) && d.date > r.localmaxrequesttime) {
                o.requests.add(convert(d, COMWxddResponse.Requests.class));
            }
        }
        o.requests.sort(Comparator.comparingLong(d -> d.date));
        o.result = OK;
        return o;
    }

    COMSfbzResponse costStandard(COMSfbzRequest r) {
        COMSfbzResponse o = new COMSfbzResponse();
        o.standard = StubServer.copies(s.feeTable, COMSfbzResponse.Standard.class);
        o.result = OK;
        return o;
    }
}
