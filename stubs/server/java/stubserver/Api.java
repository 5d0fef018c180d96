package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import stubserver.CommandServer.ApiError;
import stubserver.CommandServer.Params;

/**
 * Stand-in for the command server's request handling: one method per (path, method) the app
 * sends. Reads and changes the Data given at start; callers synchronize on this object.
 * <p>
 * Call model: a talkback from seat S to devices D1..Dn (or to a group, i.e. its online members)
 * starts one call per device with cid_num = device, dest = callee_num = S. A hangup with numbers
 * ends the calls whose cid_num or dest is among them (group numbers stand for their members).
 * play_music on devices and a shout to devices also start calls (dest = the audio name or the
 * meeting id). DownSpeak ends the call (forced release); monitor, StrongPlug and cryptolalia
 * record "method:seat" in the call's presence_data. Ended calls are added to the call logs.
 * <p>
 * Task and plan forms send extension ids (link_data extension); they are stored as the devices'
 * numbers, which is what the lists show and what the edit dialogs match against.
 */
final class Api {

    private static final List<String> DEVICE_TYPES = Arrays.asList("extension", "radio", "intercom",
            "entrance_guard", "switch", "MIC", "fusion_terminal", "videoconferencing");
    private static final List<String> CYCLES = Arrays.asList("day", "day-n", "hour", "hour-n", "minute-n",
            "week", "month");

    private final Data d;
    /** token -> username */
    private final Map<String, String> sessions = new HashMap<>();
    private final List<Data.Call> calls = new ArrayList<>();
    private final Map<String, Data.Shout> shouts = new LinkedHashMap<>();
    private int nextMeeting = 7001;
    private int nextMember;

    Api(Data data) {
        this.d = data;
        for (Data.Device device : d.devices) {
            device.d_name = area(device.d_id).name;
        }
        for (Data.Room room : d.rooms) {
            for (Data.Member m : room.members) {
                nextMember = Math.max(nextMember, Integer.parseInt(m.id) + 1);
                if (m.status == 1) {
                    join(room, m);
                } else {
                    leave(m);
                }
            }
        }
    }

    Data data() {
        return d;
    }

    static Map<String, Object> envelope(int code, String msg, Object data) {
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("code", code);
        root.put("msg", msg);
        root.put("data", data);
        return root;
    }

    /** The whole response body, or null for a path this server does not have. */
    Object dispatch(String path, Params p, String token, String gxToken, String host) {
        try {
            if (path.equals("/mobile/common/upgrade")) {
                return upgrade(p, gxToken);
            }
            Object data;
            if (path.equals("/mobile/common/login")) {
                data = login(p);
            } else if (path.startsWith("/mobile/index/")) {
                String user = token == null ? null : sessions.get(token);
                if (user == null) {
                    throw new ApiError(1002, "登录失效，请重新登录");
                }
                data = index(path.substring("/mobile/index/".length()), p, user(user), token, host);
            } else {
                return null;
            }
            return envelope(200, "success", data);
        } catch (ApiError e) {
            return envelope(e.code, e.getMessage(), null);
        }
    }

    private Object index(String path, Params p, Data.User user, String token, String host) {
        switch (path) {
            case "log_out":
                p.done();
                sessions.remove(token);
                return null;
            case "unattended":
                return unattended(p, user);
            default:
                break;
        }
        String method = p.req("method");
        switch (path + "/" + method) {
            case "index/extension": return deviceList(p);
            case "index/area": return areas(p);
            case "index/talkback": return talkback(p);
            case "index/hangup": return hangup(p);
            case "index/monitor":
            case "index/StrongPlug":
            case "index/DownSpeak":
            case "index/cryptolalia": return control(p, method);
            case "index/dnd": return dnd(p);
            case "index/play_music": return devicesPlayMusic(p);
            case "call_status/extension": return callStatus(p);
            case "location/GPS": return gps(p);
            case "camera/list": return cameraList(p);
            case "camera/all_url": return allUrls(p, host);
            case "camera/play_url": return playUrl(p, host);
            case "camera/plays": return plays(p, host);
            case "camera/play_music": return cameraPlayMusic(p);
            case "camera/stop_music": return cameraStopMusic(p);
            case "camera/propaganda": return propaganda(p);
            case "camera/stop_propaganda": return stopPropaganda(p);
            case "link_data/audio": p.done(); return d.audios;
            case "link_data/extension": p.done(); return extensions();
            case "link_data/addressBook": p.done(); return addressBook();
            case "broadcast/list": return taskList(p);
            case "broadcast/status": return taskStatus(p);
            case "broadcast/form": return taskForm(p);
            case "broadcast/delete": return taskDelete(p);
            case "broadcast/volume": return taskVolume(p);
            case "broadcast/play":
            case "broadcast/pause": return taskPlay(p, method.equals("play"));
            case "line_notice/list": return noticeList(p);
            case "line_notice/status": return noticeStatus(p);
            case "line_notice/play": return noticePlay(p);
            case "line_notice/delete": return noticeDelete(p);
            case "line_notice/form": return noticeForm(p);
            case "plan/list": return planList(p);
            case "plan/delete": return planDelete(p);
            case "plan/play": return planPlay(p);
            case "plan/form": return planForm(p);
            case "conference/list": return rooms(p);
            case "conference/detail": return roomDetail(p);
            case "conference/establish": return establish(p);
            case "conference/close": return closeRoom(p);
            case "conference/mute":
            case "conference/Unmute":
            case "conference/remove": return memberControl(p, method);
            case "conference/insert": return insert(p);
            case "linkman/list": return contactList(p);
            case "linkman/call_log": return callLog(p);
            case "multiparty_calls/list": p.done(); return page(d.groups, null, null);
            case "multiparty_calls/extension": return groupMembers(p);
            default:
                throw new ApiError(404, "接口不存在: /mobile/index/" + path + " method=" + method);
        }
    }

    // ---------------------------------------------------------------- login, upgrade, unattended

    private Object login(Params p) {
        String username = p.req("username");
        String password = p.req("password");
        p.done();
        Data.User u = findUser(username);
        if (u == null || !md5(u.password).equals(password)) {
            throw new ApiError(401, "用户名或密码错误");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, u.username);
        List<Data.Seat> seats = new ArrayList<>();
        for (String num : u.seats) {
            seats.add(seat(num));
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("token", token);
        out.put("username", u.username);
        out.put("ilom", u.ilom == null ? "" : u.ilom);
        out.put("left_logo", d.left_logo);
        out.put("right_logo", d.right_logo);
        out.put("seats", seats);
        return out;
    }

    /** Answers at the top level of the body, as MainActivity reads it. */
    private Object upgrade(Params p, String gxToken) {
        p.done();
        if (gxToken == null || !sessions.containsKey(gxToken)) {
            return envelope(1002, "登录失效，请重新登录", null);
        }
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("code", 200);
        root.put("msg", "success");
        root.put("downloadUrl", d.upgrade.downloadUrl);
        root.put("versionCode", d.upgrade.versionCode);
        root.put("versionName", d.upgrade.versionName);
        root.put("update", d.upgrade.update);
        return root;
    }

    /** num "" turns unattended mode off; otherwise num (not a seat) takes the calls for seats. */
    private Object unattended(Params p, Data.User user) {
        if (!p.has("num")) {
            throw new ApiError(400, "缺少参数: num");
        }
        String num = p.opt("num");
        String seatsParam = p.opt("seats");
        List<String> seats = seatsParam == null ? new ArrayList<String>() : Params.split(seatsParam);
        p.done();
        for (String s : seats) {
            if (seat(s) == null && device(s) == null) {
                throw new ApiError(404, "坐席不存在: " + s);
            }
        }
        if (num.isEmpty()) {
            if (user.ilom == null || user.ilom.isEmpty()) {
                throw new ApiError(409, "未开启无人值守");
            }
            user.ilom = "";
            user.ilom_seats = "";
            return null;
        }
        if (!num.matches("\\d+")) {
            throw new ApiError(400, "值守号码格式错误: " + num);
        }
        if (seat(num) != null || seats.contains(num)) {
            throw new ApiError(400, "值守号码不能是电话坐席");
        }
        user.ilom = num;
        user.ilom_seats = String.join(",", seats);
        return null;
    }

    // ---------------------------------------------------------------- areas and devices

    private Object areas(Params p) {
        p.done();
        for (Data.Area a : d.areas) {
            countDevices(a);
            for (Data.Area c : a.children) {
                countDevices(c);
            }
        }
        return d.areas;
    }

    private void countDevices(Data.Area a) {
        Set<Integer> ids = areaTree(a.id);
        a.count = 0;
        a.online = 0;
        for (Data.Device dev : d.devices) {
            if (ids.contains(dev.d_id)) {
                a.count++;
                if (dev.status != 0) {
                    a.online++;
                }
            }
        }
    }

    private Object deviceList(Params p) {
        String dId = p.opt("d_id");
        Integer pageNo = p.optInt("page");
        Integer limit = p.optInt("limit");
        String type = p.opt("type");
        String status = p.opt("status");
        p.done();
        Set<Integer> ids = dId == null || dId.isEmpty() ? null : areaTree(Params.toInt("d_id", dId));
        if (type != null && !type.isEmpty() && !DEVICE_TYPES.contains(type)) {
            throw new ApiError(400, "参数取值错误: type=" + type);
        }
        Integer st = status == null || status.isEmpty() ? null : Params.toInt("status", status);
        List<Data.Device> list = new ArrayList<>();
        for (Data.Device dev : d.devices) {
            if ((ids == null || ids.contains(dev.d_id))
                    && (type == null || type.isEmpty() || type.equals(dev.type))
                    && (st == null || st == dev.status)) {
                list.add(dev);
            }
        }
        return page(list, pageNo, limit);
    }

    private Object gps(Params p) {
        int id = p.reqInt("id");
        String coords = p.req("coords");
        p.done();
        Data.Device dev = null;
        for (Data.Device x : d.devices) {
            if (x.id == id) {
                dev = x;
            }
        }
        if (dev == null) {
            throw new ApiError(404, "设备不存在: " + id);
        }
        if (!coords.matches("-?\\d+,-?\\d+")) {
            throw new ApiError(400, "参数格式错误: coords=" + coords);
        }
        dev.coords = coords;
        return null;
    }

    private Object dnd(Params p) {
        List<String> nums = p.reqList("destination");
        p.done();
        List<Data.Device> devices = new ArrayList<>();
        for (String n : nums) {
            devices.add(requireDevice(n));
        }
        Map<String, Integer> out = new LinkedHashMap<>();
        for (Data.Device dev : devices) {
            dev.dnd = dev.dnd == 0 ? 1 : 0;
            out.put(dev.num, dev.dnd);
        }
        return out;
    }

    // ---------------------------------------------------------------- calls

    private Object talkback(Params p) {
        String caller = p.req("call");
        List<String> destination = p.reqList("destination");
        String auto = p.opt("auto_answer");
        p.done();
        if (auto != null && !auto.equals("0") && !auto.equals("1")) {
            throw new ApiError(400, "参数取值错误: auto_answer=" + auto);
        }
        if (seat(caller) == null && device(caller) == null) {
            throw new ApiError(404, "主叫号码不存在: " + caller);
        }
        Set<String> targets = new LinkedHashSet<>();
        for (String n : destination) {
            if (n.equals(caller)) {
                continue;
            }
            Data.Group g = group(n);
            if (g == null) {
                targets.add(n);
                continue;
            }
            for (String member : Params.split(g.ip_ext)) {
                Data.Device dev = device(member);
                if (dev != null && dev.status != 0 && callOf(member) == null) {
                    targets.add(member);
                }
            }
        }
        if (targets.isEmpty()) {
            throw new ApiError(400, "没有可呼叫的号码: " + String.join(",", destination));
        }
        for (String t : targets) {
            checkCallable(t);
        }
        List<String> uuids = new ArrayList<>();
        for (String t : targets) {
            uuids.add(startCall(t, caller, nameOf(caller), "talkback", false).uuid);
        }
        return uuids;
    }

    String deviceCalls(String deviceNum, String seatNum) {
        if (device(deviceNum) == null) {
            throw new ApiError(404, "设备不存在: " + deviceNum);
        }
        if (seat(seatNum) == null) {
            throw new ApiError(404, "坐席不存在: " + seatNum);
        }
        checkCallable(deviceNum);
        return startCall(deviceNum, seatNum, nameOf(seatNum), "device", true).uuid;
    }

    private Object hangup(Params p) {
        List<String> nums = p.reqList("num");
        p.done();
        Set<String> set = new HashSet<>();
        for (String n : nums) {
            Data.Group g = group(n);
            set.addAll(g == null ? Collections.singletonList(n) : Params.split(g.ip_ext));
        }
        int ended = 0;
        for (Iterator<Data.Call> it = calls.iterator(); it.hasNext(); ) {
            Data.Call c = it.next();
            if (set.contains(c.cid_num) || set.contains(c.dest)) {
                it.remove();
                logEnded(c, "NORMAL_CLEARING");
                ended++;
            }
        }
        if (ended == 0) {
            throw new ApiError(404, "没有可挂断的通话: " + String.join(",", nums));
        }
        return ended;
    }

    private Object control(Params p, String method) {
        String uuid = p.req("uuid");
        String num = p.req("num");
        p.done();
        Data.Call call = null;
        for (Data.Call c : calls) {
            if (c.uuid.equals(uuid)) {
                call = c;
            }
        }
        if (call == null) {
            throw new ApiError(404, "通话不存在: " + uuid);
        }
        if (seat(num) == null && device(num) == null) {
            throw new ApiError(404, "坐席不存在: " + num);
        }
        if (method.equals("DownSpeak")) {
            calls.remove(call);
            logEnded(call, "MANAGER_REQUEST");
        } else {
            call.presence_data = method + ":" + num;
        }
        return null;
    }

    private Object devicesPlayMusic(Params p) {
        List<String> nums = p.reqList("destination");
        String music = p.req("music");
        p.done();
        requireAudio(music);
        for (String n : nums) {
            requireDevice(n);
            checkCallable(n);
        }
        List<String> uuids = new ArrayList<>();
        for (String n : nums) {
            uuids.add(startCall(n, music, music, "music", false).uuid);
        }
        return uuids;
    }

    private Object callStatus(Params p) {
        p.done();
        if (calls.isEmpty()) {
            throw new ApiError(201, "The list is empty");
        }
        return calls;
    }

    /** Throws unless num is a known device (online) or contact number that is not in a call. */
    private void checkCallable(String num) {
        Data.Device dev = device(num);
        if (dev == null && contact(num) == null) {
            throw new ApiError(404, "号码不存在: " + num);
        }
        if (dev != null && dev.status == 0) {
            throw new ApiError(409, num + " 离线，无法呼叫");
        }
        if (callOf(num) != null) {
            throw new ApiError(409, num + " 正在通话中");
        }
    }

    private Data.Call callOf(String num) {
        for (Data.Call c : calls) {
            if (c.cid_num.equals(num)) {
                return c;
            }
        }
        return null;
    }

    private Data.Call startCall(String cidNum, String dest, String destName, String tag, boolean fromDevice) {
        long now = System.currentTimeMillis();
        String created = time(now);
        String epoch = String.valueOf(now / 1000);
        Data.Call c = new Data.Call();
        c.uuid = UUID.randomUUID().toString();
        c.call_uuid = c.uuid;
        c.direction = "inbound";
        c.created = created;
        c.created_epoch = epoch;
        c.call_created_epoch = epoch;
        c.name = "sofia/internal/" + cidNum;
        c.state = "CS_EXCHANGE_MEDIA";
        c.cid_name = nameOf(cidNum);
        c.cid_num = cidNum;
        c.dest = dest;
        c.presence_id = cidNum + "@127.0.0.1";
        c.callstate = "ACTIVE";
        c.callee_name = destName;
        c.callee_num = dest;
        c.callee_direction = "outbound";
        c.hostname = "127.0.0.1";
        c.b_uuid = UUID.randomUUID().toString();
        c.b_direction = "outbound";
        c.b_created = created;
        c.b_created_epoch = epoch;
        c.b_name = "sofia/internal/" + dest;
        c.b_state = "CS_EXCHANGE_MEDIA";
        c.b_cid_name = c.cid_name;
        c.b_cid_num = cidNum;
        c.b_dest = dest;
        c.b_callstate = "ACTIVE";
        c.b_callee_name = destName;
        c.b_callee_num = dest;
        c.b_callee_direction = "inbound";
        c.tag = tag;
        c.fromDevice = fromDevice;
        c.startMillis = now;
        calls.add(c);
        return c;
    }

    /** Adds the ended call to the call logs of both sides (the dest side only if it is a party). */
    private void logEnded(Data.Call c, String cause) {
        String billsec = String.valueOf((System.currentTimeMillis() - c.startMillis) / 1000);
        d.call_logs.add(log(c.cid_num, c.created, c.dest, c.callee_name, c.fromDevice ? 1 : 0, billsec, cause));
        if (seat(c.dest) != null || device(c.dest) != null || contact(c.dest) != null) {
            d.call_logs.add(log(c.dest, c.created, c.cid_num, c.cid_name, c.fromDevice ? 0 : 1, billsec, cause));
        }
    }

    private static Data.CallLog log(String owner, String date, String number, String name, int status,
                                    String billsec, String cause) {
        Data.CallLog l = new Data.CallLog();
        l.owner = owner;
        l.date = date;
        l.number = number;
        l.name = name;
        l.status = status;
        l.billsec = billsec;
        l.hangup_cause = cause;
        return l;
    }

    // ---------------------------------------------------------------- cameras

    private Object cameraList(Params p) {
        p.done();
        Map<String, List<Map<String, Object>>> groups = new LinkedHashMap<>();
        for (Data.Camera c : d.cameras) {
            Map<String, Object> child = new LinkedHashMap<>();
            child.put("name", c.name);
            child.put("type", c.type);
            child.put("deviceId", orEmpty(c.deviceId));
            child.put("channelId", orEmpty(c.channelId));
            child.put("app", orEmpty(c.app));
            child.put("stream", orEmpty(c.stream));
            child.put("audio", c.audio);
            if (!groups.containsKey(c.group)) {
                groups.put(c.group, new ArrayList<Map<String, Object>>());
            }
            groups.get(c.group).add(child);
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<String, List<Map<String, Object>>> e : groups.entrySet()) {
            Map<String, Object> g = new LinkedHashMap<>();
            g.put("name", e.getKey());
            g.put("children", e.getValue());
            out.add(g);
        }
        return out;
    }

    private Object allUrls(Params p, String host) {
        p.done();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Data.Camera c : d.cameras) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("name", c.name);
            item.put("url", url(c, host));
            item.put("audio", c.audio);
            out.add(item);
        }
        return out;
    }

    private Object playUrl(Params p, String host) {
        String type = p.reqOneOf("type", "GB", "stream");
        String param1 = p.req("param1");
        String param2 = p.req("param2");
        p.done();
        for (Data.Camera c : d.cameras) {
            if (type.equals(c.type) && (type.equals("GB")
                    ? param1.equals(c.deviceId) && param2.equals(c.channelId)
                    : param1.equals(c.app) && param2.equals(c.stream))) {
                return url(c, host);
            }
        }
        throw new ApiError(404, "监控不存在: " + param1 + "/" + param2);
    }

    /** camera: JSON array of camera ids -> the same number of stream URLs. */
    private Object plays(Params p, String host) {
        String camera = p.req("camera");
        p.done();
        JsonArray ids;
        try {
            JsonElement e = JsonParser.parseString(camera);
            if (!e.isJsonArray()) {
                throw new ApiError(400, "参数格式错误: camera=" + camera);
            }
            ids = e.getAsJsonArray();
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException e) {
            throw new ApiError(400, "参数格式错误: camera=" + camera);
        }
        List<String> urls = new ArrayList<>();
        for (JsonElement id : ids) {
            String key = id.isJsonPrimitive() ? id.getAsString() : id.toString();
            Data.Camera c = camera(key);
            if (c == null) {
                throw new ApiError(404, "监控不存在: " + key);
            }
            urls.add(url(c, host));
        }
        return urls;
    }

    private Object cameraPlayMusic(Params p) {
        Data.Camera c = cameraByTag(p.req("id"));
        String music = p.req("music");
        p.done();
        requireAudio(music);
        c.music = music;
        return null;
    }

    private Object cameraStopMusic(Params p) {
        Data.Camera c = cameraByTag(p.req("id"));
        p.done();
        if (c.music.isEmpty()) {
            throw new ApiError(409, "当前没有播放音乐: " + c.name);
        }
        c.music = "";
        return null;
    }

    /** A shout from seat num to a camera (id = tag) or to devices (object); data = meeting id. */
    private Object propaganda(Params p) {
        String seatNum = p.req("num");
        String id = p.opt("id");
        String object = p.opt("object");
        p.done();
        if (seat(seatNum) == null && device(seatNum) == null) {
            throw new ApiError(404, "坐席不存在: " + seatNum);
        }
        if ((id == null || id.isEmpty()) == (object == null || object.isEmpty())) {
            throw new ApiError(400, "需要且只需要 id 或 object 之一");
        }
        Data.Shout shout = new Data.Shout();
        shout.seat = seatNum;
        if (id != null && !id.isEmpty()) {
            shout.camera = cameraByTag(id);
            if (shout.camera.meeting != null) {
                throw new ApiError(409, "正在喊话: " + shout.camera.name);
            }
        } else {
            for (String n : Params.split(object)) {
                requireDevice(n);
                checkCallable(n);
                shout.devices.add(n);
            }
            if (shout.devices.isEmpty()) {
                throw new ApiError(400, "缺少参数: object");
            }
        }
        shout.meeting = String.valueOf(nextMeeting++);
        if (shout.camera != null) {
            shout.camera.meeting = shout.meeting;
        }
        for (String n : shout.devices) {
            startCall(n, shout.meeting, "喊话" + shout.meeting, shout.meeting, false);
        }
        shouts.put(shout.meeting, shout);
        return shout.meeting;
    }

    private Object stopPropaganda(Params p) {
        String meeting = p.req("meeting");
        String id = p.opt("id");
        String object = p.opt("object");
        p.done();
        Data.Shout shout = shouts.get(meeting);
        if (shout == null) {
            throw new ApiError(404, "会议不存在: " + meeting);
        }
        if (id != null && !id.isEmpty() && (shout.camera == null || cameraByTag(id) != shout.camera)) {
            throw new ApiError(400, "喊话对象不符: " + id);
        }
        if (object != null && !object.isEmpty() && !Params.split(object).containsAll(shout.devices)) {
            throw new ApiError(400, "喊话对象不符: " + object);
        }
        shouts.remove(meeting);
        if (shout.camera != null) {
            shout.camera.meeting = null;
        }
        for (Iterator<Data.Call> it = calls.iterator(); it.hasNext(); ) {
            Data.Call c = it.next();
            if (meeting.equals(c.tag)) {
                it.remove();
                logEnded(c, "NORMAL_CLEARING");
            }
        }
        return null;
    }

    private String url(Data.Camera c, String host) {
        String base = "rtsp://" + host + ":" + d.rtsp_port + "/";
        return c.type.equals("GB") ? base + "rtp/" + c.deviceId + "_" + c.channelId : base + c.app + "/" + c.stream;
    }

    private Data.Camera camera(String id) {
        for (Data.Camera c : d.cameras) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    /** The app's tile tag: "deviceId-channelId" (GB) or "app-stream" (stream). */
    private Data.Camera cameraByTag(String tag) {
        for (Data.Camera c : d.cameras) {
            String t = c.type.equals("GB") ? c.deviceId + "-" + c.channelId : c.app + "-" + c.stream;
            if (t.equals(tag)) {
                return c;
            }
        }
        throw new ApiError(404, "监控不存在: " + tag);
    }

    // ---------------------------------------------------------------- link data

    private List<Map<String, Object>> extensions() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Data.Device dev : d.devices) {
            out.add(sipNum(dev.id, dev.num, dev.name));
        }
        return out;
    }

    private List<Map<String, Object>> addressBook() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Data.Contact c : d.contacts) {
            out.add(sipNum(c.id, c.number, c.name));
        }
        return out;
    }

    private static Map<String, Object> sipNum(int id, String num, String name) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("num", num);
        m.put("name", name);
        return m;
    }

    // ---------------------------------------------------------------- broadcast tasks

    private Object taskList(Params p) {
        Integer pageNo = p.optInt("page");
        Integer limit = p.optInt("limit");
        p.done();
        List<Data.Task> list = new ArrayList<>(d.broadcasts);
        list.sort(Comparator.comparingInt((Data.Task t) -> t.id).reversed());
        return page(list, pageNo, limit);
    }

    private Data.Task task(Params p) {
        int id = p.reqInt("id");
        for (Data.Task t : d.broadcasts) {
            if (t.id == id) {
                return t;
            }
        }
        throw new ApiError(404, "任务不存在: " + id);
    }

    private Object taskStatus(Params p) {
        Data.Task t = task(p);
        p.done();
        t.status = t.status == 1 ? 0 : 1;
        if (t.status == 0) {
            t.playing = 0;
        }
        return t.status;
    }

    private Object taskDelete(Params p) {
        Data.Task t = task(p);
        p.done();
        d.broadcasts.remove(t);
        return null;
    }

    private Object taskVolume(Params p) {
        Data.Task t = task(p);
        int volume = p.reqInt("volume");
        p.done();
        if (volume < -4 || volume > 4) {
            throw new ApiError(400, "音量等级超出范围(-4~4): " + volume);
        }
        t.volume = volume;
        return null;
    }

    private Object taskPlay(Params p, boolean play) {
        Data.Task t = task(p);
        p.done();
        if (play && t.status != 1) {
            throw new ApiError(409, "任务未启用: " + t.name);
        }
        if (play && t.playing == 1) {
            throw new ApiError(409, "任务正在播放: " + t.name);
        }
        if (!play && t.playing == 0) {
            throw new ApiError(409, "任务未在播放: " + t.name);
        }
        t.playing = play ? 1 : 0;
        return null;
    }

    private Object taskForm(Params p) {
        Integer id = p.optInt("id");
        Data.Task t = id == null ? new Data.Task() : task(p);
        String name = p.req("name");
        List<Data.Device> devices = devicesByIds(p.reqFormList("u_id"));
        int interval = nonNegative(p, "interval");
        int channels = Integer.parseInt(p.reqOneOf("channels", "1", "2"));
        int shuffle = Integer.parseInt(p.reqOneOf("shuffle", "0", "1"));
        int shoot = Integer.parseInt(p.reqOneOf("shoot", "0", "1"));
        List<String> audios = p.reqFormList("audio");
        int volume = p.reqInt("volume");
        Data.Cycle cycle = readCycle(p, "cycle");
        int duration = nonNegative(p, "duration");
        int status = Integer.parseInt(p.reqOneOf("status", "0", "1"));
        p.done();
        for (String a : audios) {
            requireAudio(a);
        }
        if (volume < -4 || volume > 4) {
            throw new ApiError(400, "音量等级超出范围(-4~4): " + volume);
        }
        t.name = name;
        t.u_id = nums(devices);
        t.d_id = areaIds(devices);
        t.interval = interval;
        t.channels = channels;
        t.shuffle = shuffle;
        t.shoot = shoot;
        t.audio = String.join(",", audios);
        t.volume = volume;
        t.cycle = cycle.type;
        t.week = intOrZero(cycle.week);
        t.day = intOrZero(cycle.day);
        t.days = intOrZero(cycle.days);
        t.hours = intOrZero(cycle.hours);
        t.minutes = intOrZero(cycle.minutes);
        t.duration = duration;
        t.status = status;
        if (status == 0) {
            t.playing = 0;
        }
        if (id == null) {
            t.id = nextId(d.broadcasts);
            t.ctime = time(System.currentTimeMillis());
            d.broadcasts.add(t);
        }
        return t.id;
    }

    // ---------------------------------------------------------------- line-up notices

    private Object noticeList(Params p) {
        Integer pageNo = p.optInt("page");
        Integer limit = p.optInt("limit");
        p.done();
        List<Data.Notice> list = new ArrayList<>(d.notices);
        list.sort(Comparator.comparingInt((Data.Notice n) -> n.id).reversed());
        return page(list, pageNo, limit);
    }

    private Data.Notice notice(Params p) {
        int id = p.reqInt("id");
        for (Data.Notice n : d.notices) {
            if (n.id == id) {
                return n;
            }
        }
        throw new ApiError(404, "任务不存在: " + id);
    }

    private Object noticeStatus(Params p) {
        Data.Notice n = notice(p);
        p.done();
        n.status = n.status == 1 ? 0 : 1;
        n.ES = n.status == 0 ? -1 : 0;
        return n.status;
    }

    private Object noticeDelete(Params p) {
        Data.Notice n = notice(p);
        p.done();
        d.notices.remove(n);
        return null;
    }

    /** Runs the notice now: online extensions answer, offline ones count as not answered. */
    private Object noticePlay(Params p) {
        Data.Notice n = notice(p);
        p.done();
        if (n.status != 1) {
            throw new ApiError(409, "任务已停用: " + n.name);
        }
        List<String> nums = Params.split(n.u_id);
        int answered = 0;
        for (String num : nums) {
            Data.Device dev = device(num);
            if (dev != null && dev.status != 0) {
                answered++;
            }
        }
        n.HF = answered;
        n.DN = nums.size() - answered;
        n.HFR = percent(n.HF, nums.size());
        n.DNR = percent(n.DN, nums.size());
        n.ES = Math.max(n.ES, 0) + 1;
        return null;
    }

    private Object noticeForm(Params p) {
        Integer id = p.optInt("id");
        Data.Notice n = id == null ? new Data.Notice() : notice(p);
        String name = p.req("name");
        List<Data.Device> devices = devicesByIds(p.reqFormList("u_id"));
        String content = p.req("content");
        Data.Cycle cycle = readCycle(p, "type");
        int status = Integer.parseInt(p.reqOneOf("status", "0", "1"));
        p.done();
        requireAudio(content);
        n.name = name;
        n.u_id = nums(devices);
        n.d_id = areaIds(devices);
        n.content = content;
        n.cycle = cycle;
        n.crontab = crontab(cycle);
        if (id == null) {
            n.id = nextId(d.notices);
            n.HFR = "";
            n.DNR = "";
            n.ES = status == 1 ? 0 : -1;
        } else if (status != n.status) {
            n.ES = status == 1 ? 0 : -1;
        }
        n.status = status;
        if (id == null) {
            d.notices.add(n);
        }
        return n.id;
    }

    private static String percent(int part, int total) {
        return total == 0 ? "0%" : Math.round(part * 100.0 / total) + "%";
    }

    private static String crontab(Data.Cycle c) {
        switch (c.type) {
            case "day": return c.minutes + " " + c.hours + " * * *";
            case "day-n": return c.minutes + " " + c.hours + " */" + c.days + " * *";
            case "hour": return c.minutes + " * * * *";
            case "hour-n": return c.minutes + " */" + c.hours + " * * *";
            case "minute-n": return "*/" + c.minutes + " * * * *";
            case "week": return c.minutes + " " + c.hours + " * * " + c.week;
            default: return c.minutes + " " + c.hours + " " + c.day + " * *";
        }
    }

    /** Cycle code under key plus the fields that code needs (week/day/days/hours/minutes). */
    private static Data.Cycle readCycle(Params p, String key) {
        Data.Cycle c = new Data.Cycle();
        c.type = p.req(key);
        c.week = ranged(p, "week", 0, 6);
        c.day = ranged(p, "day", 1, 31);
        c.days = ranged(p, "days", 1, 365);
        c.hours = ranged(p, "hours", 0, 23);
        c.minutes = ranged(p, "minutes", 0, 59);
        if (!CYCLES.contains(c.type)) {
            throw new ApiError(400, "参数取值错误: " + key + "=" + c.type);
        }
        List<String> needs = new ArrayList<>(Collections.singletonList("minutes"));
        if (!c.type.equals("hour") && !c.type.equals("minute-n")) {
            needs.add("hours");
        }
        if (c.type.equals("week")) {
            needs.add("week");
        } else if (c.type.equals("month")) {
            needs.add("day");
        } else if (c.type.equals("day-n")) {
            needs.add("days");
        }
        Map<String, String> values = new HashMap<>();
        values.put("week", c.week);
        values.put("day", c.day);
        values.put("days", c.days);
        values.put("hours", c.hours);
        values.put("minutes", c.minutes);
        for (String need : needs) {
            if (values.get(need).isEmpty()) {
                throw new ApiError(400, "缺少参数: " + need + " (" + key + "=" + c.type + ")");
            }
        }
        return c;
    }

    /** "" when absent, else an int within [min, max] as text. */
    private static String ranged(Params p, String key, int min, int max) {
        Integer v = p.optInt(key);
        if (v == null) {
            return "";
        }
        if (v < min || v > max) {
            throw new ApiError(400, "参数超出范围: " + key + "=" + v);
        }
        return String.valueOf(v);
    }

    private static int nonNegative(Params p, String key) {
        int v = p.reqInt(key);
        if (v < 0) {
            throw new ApiError(400, "参数超出范围: " + key + "=" + v);
        }
        return v;
    }

    private static int intOrZero(String s) {
        return s.isEmpty() ? 0 : Integer.parseInt(s);
    }

    // ---------------------------------------------------------------- pre-plans

    private Object planList(Params p) {
        Integer pageNo = p.optInt("page");
        Integer limit = p.optInt("limit");
        String search = p.opt("search");
        String playType = p.opt("play_type");
        p.done();
        Integer type = playType == null || playType.isEmpty() ? null : Params.toInt("play_type", playType);
        List<Data.Plan> list = new ArrayList<>();
        for (Data.Plan plan : d.plans) {
            boolean typeOk = type == null || type == plan.play_type || (type == 1 && plan.play_type == 0);
            boolean searchOk = search == null || search.isEmpty() || plan.name.contains(search)
                    || plan.trigger.contains(search);
            if (typeOk && searchOk) {
                list.add(plan);
            }
        }
        list.sort(Comparator.comparingInt((Data.Plan x) -> x.id).reversed());
        return page(list, pageNo, limit);
    }

    private Data.Plan plan(Params p) {
        int id = p.reqInt("id");
        for (Data.Plan plan : d.plans) {
            if (plan.id == id) {
                return plan;
            }
        }
        throw new ApiError(404, "预案不存在: " + id);
    }

    private Object planDelete(Params p) {
        Data.Plan plan = plan(p);
        p.done();
        d.plans.remove(plan);
        return null;
    }

    /**
     * Audio and shout plans call their online, idle responding extensions (dest = the trigger
     * number); a message plan (3) reaches its contacts. data = how many were reached.
     */
    private Object planPlay(Params p) {
        Data.Plan plan = plan(p);
        p.done();
        List<String> targets = Params.split(plan.triggered);
        if (plan.play_type == 3) {
            return targets.size();
        }
        List<String> callable = new ArrayList<>();
        for (String num : targets) {
            Data.Device dev = device(num);
            if (dev != null && dev.status != 0 && callOf(num) == null) {
                callable.add(num);
            }
        }
        if (callable.isEmpty()) {
            throw new ApiError(409, "没有可呼叫的响应分机: " + plan.name);
        }
        String what = plan.play_type == 2 ? "喊话" : plan.play_content;
        for (String num : callable) {
            startCall(num, plan.trigger, what, "plan:" + plan.id, false);
        }
        return callable.size();
    }

    private Object planForm(Params p) {
        Integer id = p.optInt("id");
        Data.Plan plan = id == null ? new Data.Plan() : plan(p);
        String name = p.req("name");
        String trigger = p.req("trigger");
        int freePick = Integer.parseInt(p.reqOneOf("free_pick", "0", "1"));
        List<String> triggered = p.reqFormList("triggered");
        int playType = Integer.parseInt(p.reqOneOf("play_type", "1", "2", "3"));
        String content = p.opt("play_content");
        int playTime = nonNegative(p, "play_time");
        int closeType = Integer.parseInt(p.reqOneOf("close_type", "0", "1"));
        p.done();
        if (playType == 1) {
            if (content == null || content.isEmpty()) {
                throw new ApiError(400, "缺少参数: play_content");
            }
            requireAudio(content);
        }
        List<String> stored = new ArrayList<>();
        if (playType == 3) {
            for (String cid : triggered) {
                int contactId = Params.toInt("triggered", cid);
                Data.Contact found = null;
                for (Data.Contact c : d.contacts) {
                    if (c.id == contactId) {
                        found = c;
                    }
                }
                if (found == null) {
                    throw new ApiError(404, "联系人不存在: " + cid);
                }
                stored.add(found.name);
            }
        } else {
            stored.add(nums(devicesByIds(triggered)));
        }
        plan.name = name;
        plan.trigger = trigger;
        plan.free_pick = freePick;
        plan.triggered = String.join(",", stored);
        plan.device_type = playType == 3 ? "1" : "0";
        plan.play_type = playType;
        plan.play_content = content == null ? "" : content;
        plan.play_time = playTime;
        plan.close_type = closeType;
        if (id == null) {
            plan.id = nextId(d.plans);
            d.plans.add(plan);
        }
        return plan.id;
    }

    // ---------------------------------------------------------------- conferences

    private Object rooms(Params p) {
        p.done();
        Map<String, List<Map<String, Object>>> out = new LinkedHashMap<>();
        out.put("fixed", new ArrayList<Map<String, Object>>());
        out.put("temporary", new ArrayList<Map<String, Object>>());
        for (Data.Room r : d.rooms) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", r.id);
            item.put("name", r.name);
            item.put("num", r.num);
            out.get(r.kind).add(item);
        }
        return out;
    }

    private Object roomDetail(Params p) {
        int id = p.reqInt("id");
        String num = p.req("num");
        p.done();
        for (Data.Room r : d.rooms) {
            if (r.id == id && r.num.equals(num)) {
                return r.members;
            }
        }
        throw new ApiError(404, "会议室不存在: " + id + "/" + num);
    }

    private Data.Room roomByNum(String num) {
        for (Data.Room r : d.rooms) {
            if (r.num.equals(num)) {
                return r;
            }
        }
        throw new ApiError(404, "会议室不存在: " + num);
    }

    /** Starts the conference: every member that can be reached (not an offline device) joins. */
    private Object establish(Params p) {
        int id = p.reqInt("id");
        p.done();
        Data.Room room = null;
        for (Data.Room r : d.rooms) {
            if (r.id == id) {
                room = r;
            }
        }
        if (room == null) {
            throw new ApiError(404, "会议室不存在: " + id);
        }
        if (room.established) {
            throw new ApiError(409, "会议已在进行中: " + room.name);
        }
        room.established = true;
        int joined = 0;
        for (Data.Member m : room.members) {
            Data.Device dev = device(m.num);
            if (dev == null || dev.status != 0) {
                join(room, m);
                joined++;
            }
        }
        return joined;
    }

    private Object closeRoom(Params p) {
        Data.Room room = roomByNum(p.req("conference"));
        p.done();
        if (!room.established) {
            throw new ApiError(409, "会议未开始: " + room.name);
        }
        room.established = false;
        for (Data.Member m : room.members) {
            leave(m);
        }
        return null;
    }

    /** ids: "all" or member ids ("12,15,"); the members must be in the conference. */
    private Object memberControl(Params p, String method) {
        String ids = p.req("ids");
        Data.Room room = roomByNum(p.req("conference"));
        p.done();
        if (!room.established) {
            throw new ApiError(409, "会议未开始: " + room.name);
        }
        List<Data.Member> targets = new ArrayList<>();
        if (ids.equals("all")) {
            for (Data.Member m : room.members) {
                if (m.status == 1) {
                    targets.add(m);
                }
            }
            if (targets.isEmpty()) {
                throw new ApiError(409, "会议中没有成员: " + room.name);
            }
        } else {
            for (String id : Params.split(ids)) {
                Data.Member found = null;
                for (Data.Member m : room.members) {
                    if (m.id.equals(id)) {
                        found = m;
                    }
                }
                if (found == null) {
                    throw new ApiError(404, "成员不存在: " + id);
                }
                if (found.status != 1) {
                    throw new ApiError(409, found.num + " 不在会议中");
                }
                targets.add(found);
            }
            if (targets.isEmpty()) {
                throw new ApiError(400, "缺少参数: ids");
            }
        }
        for (Data.Member m : targets) {
            if (method.equals("remove")) {
                leave(m);
            } else {
                m.jurisdiction = method.equals("mute") ? "mute" : "speak";
            }
        }
        return targets.size();
    }

    /** Invites numbers into a running conference; unknown members are added to the room. */
    private Object insert(Params p) {
        List<String> nums = p.reqList("extension");
        Data.Room room = roomByNum(p.req("conference"));
        p.done();
        if (!room.established) {
            throw new ApiError(409, "会议未开始: " + room.name);
        }
        for (String num : nums) {
            Data.Device dev = device(num);
            if (dev == null && seat(num) == null && contact(num) == null) {
                throw new ApiError(404, "号码不存在: " + num);
            }
            if (dev != null && dev.status == 0) {
                throw new ApiError(409, num + " 离线，无法邀请");
            }
            Data.Member m = member(room, num);
            if (m != null && m.status == 1) {
                throw new ApiError(409, num + " 已在会议中");
            }
        }
        for (String num : nums) {
            Data.Member m = member(room, num);
            if (m == null) {
                m = new Data.Member();
                m.id = String.valueOf(nextMember++);
                m.num = num;
                m.name = nameOf(num);
                room.members.add(m);
            }
            join(room, m);
        }
        return null;
    }

    private static Data.Member member(Data.Room room, String num) {
        for (Data.Member m : room.members) {
            if (m.num.equals(num)) {
                return m;
            }
        }
        return null;
    }

    private static void join(Data.Room room, Data.Member m) {
        m.status = 1;
        m.sent_callee_name = m.name;
        m.b_uuid = UUID.randomUUID().toString();
        m.b_name = "conference_" + room.num;
        m.jurisdiction = "speak";
    }

    private static void leave(Data.Member m) {
        m.status = 0;
        m.sent_callee_name = "";
        m.b_uuid = "";
        m.b_name = "";
        m.jurisdiction = "";
    }

    // ---------------------------------------------------------------- contacts and groups

    private Object contactList(Params p) {
        Set<Integer> ids = areaTree(p.reqInt("d_id"));
        Integer pageNo = p.optInt("page");
        Integer limit = p.optInt("limit");
        String search = p.opt("search");
        p.done();
        List<Data.Contact> list = new ArrayList<>();
        for (Data.Contact c : d.contacts) {
            if (ids.contains(c.d_id) && (search == null || search.isEmpty()
                    || c.name.contains(search) || c.number.contains(search))) {
                list.add(c);
            }
        }
        return page(list, pageNo, limit);
    }

    /** Newest first. */
    private Object callLog(Params p) {
        String num = p.req("num");
        p.done();
        List<Data.CallLog> out = new ArrayList<>();
        for (Data.CallLog l : d.call_logs) {
            if (l.owner.equals(num)) {
                out.add(0, l);
            }
        }
        return out;
    }

    private Object groupMembers(Params p) {
        int id = p.reqInt("id");
        String search = p.opt("search");
        p.done();
        Data.Group g = null;
        for (Data.Group x : d.groups) {
            if (x.id == id) {
                g = x;
            }
        }
        if (g == null) {
            throw new ApiError(404, "组不存在: " + id);
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (String num : Params.split(g.ip_ext)) {
            Data.Device dev = device(num);
            String name = dev == null ? nameOf(num) : dev.name;
            if (search == null || search.isEmpty() || num.contains(search) || name.contains(search)) {
                out.add(sipNum(dev == null ? 0 : dev.id, num, name));
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- lookups and helpers

    /** {count, list}: list is page pageNo (from 1) of limit rows, or everything without paging. */
    private static Map<String, Object> page(List<?> all, Integer pageNo, Integer limit) {
        List<?> rows = all;
        if (pageNo != null || limit != null) {
            int pg = pageNo == null ? 1 : pageNo;
            int size = limit == null ? 10 : limit;
            if (pg < 1 || size < 1) {
                throw new ApiError(400, "参数超出范围: page=" + pg + ", limit=" + size);
            }
            int from = Math.min(all.size(), (pg - 1) * size);
            rows = all.subList(from, Math.min(all.size(), from + size));
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("count", all.size());
        out.put("list", new ArrayList<Object>(rows));
        return out;
    }

    private Data.User user(String username) {
        Data.User u = findUser(username);
        if (u == null) {
            throw new ApiError(1002, "登录失效，请重新登录");
        }
        return u;
    }

    private Data.User findUser(String username) {
        for (Data.User u : d.users) {
            if (u.username.equals(username)) {
                return u;
            }
        }
        return null;
    }

    private Data.Seat seat(String num) {
        for (Data.Seat s : d.seats) {
            if (s.num.equals(num)) {
                return s;
            }
        }
        return null;
    }

    private Data.Device device(String num) {
        for (Data.Device dev : d.devices) {
            if (dev.num.equals(num)) {
                return dev;
            }
        }
        return null;
    }

    private Data.Device requireDevice(String num) {
        Data.Device dev = device(num);
        if (dev == null) {
            throw new ApiError(404, "设备不存在: " + num);
        }
        return dev;
    }

    private Data.Contact contact(String number) {
        for (Data.Contact c : d.contacts) {
            if (c.number.equals(number)) {
                return c;
            }
        }
        return null;
    }

    private Data.Group group(String num) {
        for (Data.Group g : d.groups) {
            if (g.num.equals(num)) {
                return g;
            }
        }
        return null;
    }

    private void requireAudio(String name) {
        for (Data.Audio a : d.audios) {
            if (a.name.equals(name)) {
                return;
            }
        }
        throw new ApiError(404, "音频不存在: " + name);
    }

    private String nameOf(String num) {
        Data.Seat s = seat(num);
        if (s != null) {
            return s.name;
        }
        Data.Device dev = device(num);
        if (dev != null) {
            return dev.name;
        }
        Data.Contact c = contact(num);
        return c != null ? c.name : num;
    }

    private Data.Area area(int id) {
        for (Data.Area a : d.areas) {
            if (a.id == id) {
                return a;
            }
            for (Data.Area c : a.children) {
                if (c.id == id) {
                    return c;
                }
            }
        }
        throw new ApiError(404, "区域不存在: " + id);
    }

    /** The area and its children. */
    private Set<Integer> areaTree(int id) {
        Data.Area a = area(id);
        Set<Integer> ids = new HashSet<>();
        ids.add(a.id);
        if (a.children != null) {
            for (Data.Area c : a.children) {
                ids.add(c.id);
            }
        }
        return ids;
    }

    /** Extension ids (link_data extension) -> devices. */
    private List<Data.Device> devicesByIds(List<String> ids) {
        List<Data.Device> out = new ArrayList<>();
        for (String id : ids) {
            int n = Params.toInt("u_id", id);
            Data.Device found = null;
            for (Data.Device dev : d.devices) {
                if (dev.id == n) {
                    found = dev;
                }
            }
            if (found == null) {
                throw new ApiError(404, "分机不存在: id=" + id);
            }
            out.add(found);
        }
        return out;
    }

    private static String nums(List<Data.Device> devices) {
        List<String> out = new ArrayList<>();
        for (Data.Device dev : devices) {
            out.add(dev.num);
        }
        return String.join(",", out);
    }

    private static String areaIds(List<Data.Device> devices) {
        Set<String> out = new LinkedHashSet<>();
        for (Data.Device dev : devices) {
            out.add(String.valueOf(dev.d_id));
        }
        return String.join(":", out);
    }

    private static int nextId(List<?> items) {
        int max = 0;
        for (Object o : items) {
            int id = o instanceof Data.Task ? ((Data.Task) o).id
                    : o instanceof Data.Notice ? ((Data.Notice) o).id : ((Data.Plan) o).id;
            max = Math.max(max, id);
        }
        return max + 1;
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
