package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the command server's data: the shape of seed.json, read by Gson. Field names are
 * the JSON keys the app's beans read, so most objects are sent back as they are. Every list here is
 * live state: requests change it and later answers show the change.
 */
final class Data {

    String left_logo;
    String right_logo;
    /** Port written into the rtsp:// stream URLs; the host is the one the request came to. */
    int rtsp_port;
    List<User> users;
    List<Seat> seats;
    List<Area> areas;
    List<Device> devices;
    List<Camera> cameras;
    List<Audio> audios;
    List<Contact> contacts;
    List<CallLog> call_logs;
    List<Group> groups;
    List<Room> rooms;
    List<Task> broadcasts;
    List<Notice> notices;
    List<Plan> plans;
    Upgrade upgrade;
    /** Path -> PNG drawn on request (logos, area maps). */
    Map<String, Image> images;
    /** Path -> file body (upgrade package, audio files). */
    Map<String, String> files;

    static final class User {
        String username;
        String password;
        List<String> seats;
        /** Unattended number, "" when off; login returns it as ilom. */
        String ilom;
        String ilom_seats;
    }

    static final class Seat {
        int id;
        String num;
        String name;
    }

    /** ControlPanelArea; children use the same class without children of their own. */
    static final class Area {
        int id;
        int pid;
        String name;
        String location_map;
        int count;
        int online;
        List<Area> children;
    }

    /** ControlPanelDevice.ListBean. status: 0 offline, 1 online, 2 busy. */
    static final class Device {
        int id;
        String name;
        String num;
        String type;
        int status;
        String coords;
        String d_name;
        int d_id;
        int dnd;
        List<String> camera;
    }

    /** One camera; group is the VideoMonitor group name it is listed under. */
    static final class Camera {
        String id;
        String group;
        String name;
        String type;
        String deviceId;
        String channelId;
        String app;
        String stream;
        int audio;
        /** Runtime: audio file playing on the camera's speaker, "" when none. */
        transient String music = "";
        /** Runtime: meeting id of a running shout, null when none. */
        transient String meeting;
    }

    static final class Audio {
        String ctime;
        String name;
        String size;
        String type;
        String url;
    }

    static final class Contact {
        int id;
        String name;
        String number;
        /** Department (area) id. */
        int d_id;
    }

    /** ContactsCallLog of one number (owner); status 0 incoming, 1 outgoing. */
    static final class CallLog {
        String owner;
        String date;
        String number;
        String billsec;
        String name;
        int status;
        String hangup_cause;
    }

    /** Group.ListBean; ip_ext holds the member numbers, comma-joined. */
    static final class Group {
        int id;
        String name;
        int type;
        String num;
        String ctime;
        int call_type;
        int status;
        int d_id;
        String ip_ext;
    }

    static final class Room {
        int id;
        String name;
        String num;
        /** "fixed" or "temporary". */
        String kind;
        boolean established;
        List<Member> members;
    }

    /** MeetingRoomDetail. status 0: not in the conference, 1: in it. */
    static final class Member {
        String id;
        String name;
        String num;
        int status;
        String sent_callee_name;
        String b_uuid;
        String b_name;
        String jurisdiction;
    }

    /** BroadcastTaskInfo.ListBean, plus playing (1 after play, 0 after pause). */
    static final class Task {
        int id;
        String name;
        String audio;
        String u_id;
        String d_id;
        String ctime;
        int duration;
        int volume;
        int channels;
        int status;
        int shoot;
        int shuffle;
        int interval;
        String cycle;
        int minutes;
        int hours;
        int days;
        int day;
        int week;
        int playing;
    }

    /** LineUpNoticeInfo.ListBean. ES: -1 disabled, 0 not run yet, n runs so far. */
    static final class Notice {
        int id;
        String name;
        String u_id;
        String d_id;
        String DNR;
        String HFR;
        int HF;
        int DN;
        int ES;
        int status;
        String content;
        String crontab;
        Cycle cycle;
    }

    static final class Cycle {
        String type;
        String minutes;
        String hours;
        String days;
        String day;
        String week;
    }

    /** PrePlanInfo.ListBean. */
    static final class Plan {
        int id;
        String name;
        String triggered;
        String trigger;
        String device_type;
        int play_type;
        int play_time;
        int close_type;
        String play_content;
        int free_pick;
    }

    /** AppUpgrade. */
    static final class Upgrade {
        String downloadUrl;
        int versionCode;
        String versionName;
        String update;
    }

    static final class Image {
        int width;
        int height;
        /** RRGGBB. */
        String color;
    }

    /** One running call, sent as CallStatus: every field is text. */
    static final class Call {
        String uuid = "";
        String direction = "";
        String created = "";
        String created_epoch = "";
        String name = "";
        String state = "";
        String cid_name = "";
        String cid_num = "";
        String ip_addr = "";
        String dest = "";
        String presence_id = "";
        String presence_data = "";
        String accountcode = "";
        String callstate = "";
        String callee_name = "";
        String callee_num = "";
        String callee_direction = "";
        String call_uuid = "";
        String hostname = "";
        String sent_callee_name = "";
        String sent_callee_num = "";
        String b_uuid = "";
        String b_direction = "";
        String b_created = "";
        String b_created_epoch = "";
        String b_name = "";
        String b_state = "";
        String b_cid_name = "";
        String b_cid_num = "";
        String b_ip_addr = "";
        String b_dest = "";
        String b_presence_id = "";
        String b_presence_data = "";
        String b_accountcode = "";
        String b_callstate = "";
        String b_callee_name = "";
        String b_callee_num = "";
        String b_callee_direction = "";
        String b_sent_callee_name = "";
        String b_sent_callee_num = "";
        String call_created_epoch = "";
        /** What started it: "talkback", "device", "music", "plan:<id>" or a shout's meeting id. */
        transient String tag;
        /** true when the device (cid_num) dialled, false when the console called it. */
        transient boolean fromDevice;
        transient long startMillis;
    }

    /** A running shout (propaganda): a camera speaker or a set of devices. */
    static final class Shout {
        String meeting;
        String seat;
        Camera camera;
        List<String> devices = new ArrayList<>();
    }
}
