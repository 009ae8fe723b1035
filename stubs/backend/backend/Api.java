/*
 * Stand-in for the app's back end: the state (users, clients, forms, audit tasks, new missions,
 * uploaded files, verification codes) and the answer of every path the app posts to.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Keeps everything in memory, seeded from the data file. Records are JsonObjects whose keys are
 * the field names the app's entities read. Every answer is {success, errorMessage, errMsg,
 * resultObject} unless its caller reads another shape.
 */
public class Api {

    /** The parameters and files of one request, and the session cookie. */
    public static class Req {
        public final Map<String, String> p = new HashMap<>();
        public final Map<String, Upload> files = new LinkedHashMap<>();
        String sid;
        String newSid;

        String get(String key) {
            String v = p.get(key);
            return v == null || v.isEmpty() ? null : v;
        }

        int num(String key) {
            try {
                return (int) Double.parseDouble(get(key));
            } catch (RuntimeException e) {
                return 0;
            }
        }
    }

    public static class Upload {
        final String name;
        final byte[] bytes;

        Upload(String name, byte[] bytes) {
            this.name = name;
            this.bytes = bytes;
        }
    }

    /** A refused request: its message goes out as errorMessage and errMsg. */
    static class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    interface Route {
        JsonObject run(Req r);
    }

    private static final Gson G = new Gson();
    private static final String NODE = "子公司审核";
    /** The four forms in their order: processType, tab name, process name, pending status, then the client's step while auditing, rejected, passed. */
    private static final String[][] PH = {
            {"join", "入网信息", "入网审批", "pending_auditing", "step_3", "step_4", "step_5"},
            {"contract", "签约信息", "签约审批", "pending_auditing", "step_6", "step_7", "step_8"},
            {"subsidy", "补贴信息", "补贴审批", "pending_auditing", "step_12", "step_13", "step_14"},
            {"open", "开业报备", "开业报备", "request", "open_auditing", "open_reject", "open_audited"}};
    /** My-expand group id of each form; base information (the intention steps) is group 4. */
    private static final int[] GROUP = {5, 6, 13, 14};
    /** A new form's fields taken from the client: "formKey=clientKey", or one name for both. */
    private static final String[][] PREFILL = {
            {"shopName", "shopAddress", "shopLegalperson=legalpersonName", "shopOwnerPhonenumber=phoneNumber", "provinceName",
                    "shopCityName=cityName", "countyName", "provinceCode", "shopCityCode=cityCode", "countyCode"},
            {"shopName", "legalPersonName=legalpersonName", "phoneNumber", "shopAddrees=shopAddress", "doorAllowanceAmount", "rentAllowanceAmount"},
            {"shopName", "xcCode", "realName=legalpersonName", "shopAddress", "shopPhoneNumber=phoneNumber", "rentAmount=rentAllowanceAmount"},
            {"xcCode", "legalPerson=legalpersonName", "legalPersonPhone=phoneNumber", "itbtLoginName"}};
    /** The join form's choices that count towards its score when filled. */
    private static final String[] SCORED = {"shopCityGrade", "shopAppearance", "shoType", "shopTakeawayPlatform", "shopCashierEquipment",
            "shopSupplier", "shopAllowanceMode", "shopSweepPayment", "shopOnlineShopping", "shopLighting", "shopPromotionFrequency",
            "shopOwnerAgeRange", "shopValueaddedServices", "shopServiceAttitude", "shopDoorheadMaterial"};

    public final JsonObject seed;
    public final List<JsonObject> users = new ArrayList<>();
    public final List<JsonObject> clients = new ArrayList<>();
    /** The audit tasks (Mission fields, plus assigneeId and complete). */
    public final List<JsonObject> tasks = new ArrayList<>();
    /** The clients given to an employee (NewMission fields, plus employeeId, the receiver). */
    public final List<JsonObject> missions = new ArrayList<>();
    /** The submitted forms, keyed processType + ":" + client id. */
    public final Map<String, JsonObject> forms = new HashMap<>();
    private final Map<String, JsonArray> trails = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Set<String> verified = new HashSet<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, Route> routes = new HashMap<>();
    private final Random random = new Random();
    private int lastUser;
    private int seq = 1000;

    public Api(File data) throws IOException {
        seed = JsonParser.parseString(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            users.add(e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("clients")) {
            JsonObject c = e.getAsJsonObject();
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.MONTH, -c.remove("monthsAgo").getAsInt());
            c.addProperty("createTime", cal.getTimeInMillis());
            c.addProperty("lastTime", fmt(cal.getTimeInMillis()));
            c.addProperty("creatorId", n(c, "employeeId"));
            c.addProperty("isDeleted", "0");
            JsonArray owners = new JsonArray();
            owners.add(s(user(n(c, "employeeId")), "employeeName"));
            c.add("historicalPersonnel", owners);
            JsonObject seeded = (JsonObject) c.remove("forms");
            for (int i = 0; seeded != null && i < PH.length; i++) {
                if (seeded.has(PH[i][0])) {
                    JsonObject rec = seeded.getAsJsonObject(PH[i][0]);
                    ids(rec, c, PH[i][0], ++seq);
                    forms.put(PH[i][0] + ":" + s(c, "franchiseeNumber"), rec);
                }
            }
            clients.add(c);
        }
        for (JsonElement e : seed.getAsJsonArray("newMissions")) {
            JsonObject m = e.getAsJsonObject();
            missions.add(mission(client(s(m, "clientId")), user(n(m, "to")), user(n(m, "from")), s(m, "remark")));
        }
        routes();
    }

    /** The answer of a path, or null when no such path exists. */
    public synchronized JsonObject answer(String path, Req r) {
        Route route = routes.get(path);
        try {
            return route == null ? null : route.run(r);
        } catch (Fail f) {
            return fail(f.getMessage());
        }
    }

    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    /** An uploaded file's bytes, or null. */
    public synchronized byte[] file(String path) {
        return files.get(path);
    }

    public synchronized JsonObject client(String franchiseeNumber) {
        for (JsonObject c : clients) {
            if (s(c, "franchiseeNumber").equals(franchiseeNumber)) {
                return c;
            }
        }
        return null;
    }

    public synchronized JsonObject user(int userId) {
        for (JsonObject u : users) {
            if (n(u, "userId") == userId) {
                return u;
            }
        }
        return null;
    }

    private void routes() {
        // 登录、账户
        routes.put("app/sys/login.htm", this::login);
        routes.put("app/sys/logout.htm", r -> {
            sessions.remove(r.sid);
            return ok(true);
        });
        routes.put("app/sys/updateEmployeeName.htm", r -> edit(r, "employeeName"));
        routes.put("app/sys/updateEmployeePhone.htm", r -> edit(r, "employeePhonenumber"));
        routes.put("app/sys/updateFinanceAccount.htm", r -> edit(r, "financeAccount"));
        routes.put("app/sys/updatePassword.htm", r -> {
            JsonObject u = me(r);
            if (!s(u, "password").equals(r.p.get("oldPassword"))) {
                throw new Fail("原密码错误");
            }
            return edit(r, "password", "newPassword");
        });
        routes.put("app/mainButton/queryMainButton.htm", r -> {
            JsonArray list = new JsonArray();
            for (JsonElement id : me(r).getAsJsonArray("buttons")) {
                list.add(find(seed.getAsJsonArray("mainButtons"), "id", id.getAsString()));
            }
            return ok(list);
        });
        routes.put("app/mainButton/querySubButton.htm", r -> ok(filter(seed.getAsJsonArray("subButtons"), "parentId", r.get("parentId"))));
        routes.put("app/sys/communicationList.htm", r -> {
            JsonObject o = ok(page(staff(r.num("companyId"), 0), r.num("pageNum"), r.num("pageSize")));
            o.addProperty("pageNum", r.num("pageNum"));
            return o;
        });
        routes.put("app/sys/queryTransmitEmployee.htm", r -> ok(page(staff(r.num("CompanyId"), n(user(r), "userId")), r.num("StartIndex"), r.num("PageSize"))));
        routes.put("app/sys/transmitClient.htm", this::transmit);
        // 新任务
        routes.put("app/newMission/queryNewMissionCount.htm", r -> {
            int count = 0;
            for (JsonObject m : mine(missions, "employeeId", me(r))) {
                count += "0".equals(s(m, "isRead")) ? 1 : 0;
            }
            return ok(count);
        });
        routes.put("app/newMission/queryNewMissionList.htm", r -> {
            List<JsonObject> mine = mine(missions, "employeeId", me(r));
            JsonObject res = new JsonObject();
            res.add("data", G.toJsonTree(page(mine, r.num("pageNum"), r.num("pageSize"))));
            res.addProperty("total", mine.size());
            return ok(res);
        });
        routes.put("app/newMission/queryNewMissionDetail.htm", r -> {
            JsonObject m = must(find(missions, "id", r.get("id")), "任务不存在");
            m.addProperty("isRead", "1");
            return ok(m);
        });
        // 客户
        routes.put("oles/app/myClient/addMyClient.htm", this::addClient);
        routes.put("oles/app/myClient/queryFileTypeCountNew.htm", this::groups);
        routes.put("oles/app/myClient/queryMyClient.htm", this::stepList);
        routes.put("oles/app/myClient/updateClientOrder.htm", r -> {
            clientOf(r).addProperty("isDeleted", "1".equals(r.get("ashOrder")) ? "1" : "0");
            return ok(true);
        });
        routes.put("oles/app/myClient/queryClientInfoDetail.htm", r -> ok(detail(clientOf(r))));
        routes.put("oles/app/myClient/queryClientInfoDetailNew.htm", r -> ok(detail(clientOf(r))));
        routes.put("oles/app/myClient/updateMyClientApplyStatus.htm", r -> {
            JsonObject c = clientOf(r);
            int v = r.num("applyIntersting");
            if (v < 1 || v > 3) {
                throw new Fail("意向有误");
            }
            c.addProperty("isInterested", v);
            if (s(c, "applyStep").matches("step_[012]")) {
                c.addProperty("applyStep", "step_" + (v - 1));
            }
            touch(c);
            return ok(true);
        });
        routes.put("oles/app/myClient/updateOwnerHistory.htm", r -> {
            JsonObject to = must(user(r.num("employeeId")), "请选择跟进人员");
            JsonObject from = user(r.num("updateEmployeeId"));
            give(clientOf(r), to, from == null ? me(r) : from);
            return ok(true);
        });
        // 表单：入网、签约、补贴、开业报备
        routes.put("app/ratingScale/queryRatingScaleObjByIdNew2.htm", r -> ok(view(0, clientOf(r))));
        routes.put("app/ratingScale/addRatingScaleNew.htm", r -> submit(0, r));
        routes.put("app/ratingScale/updateRatingScaleNew.htm", r -> submit(0, r));
        routes.put("app/ratingScale/cancelRatingScale.htm", r -> cancel(0, r));
        routes.put("app/ratingScale/queryAttachmentRule.htm", r -> ok(joinRules(r.get("relationShip"))));
        routes.put("oles/app/agreementApproveAction/queryAgreementApproveDetailNew.htm", r -> ok(view(1, clientOf(r))));
        routes.put("oles/app/agreementApproveAction/addAgreementApprove.htm", r -> submit(1, r));
        routes.put("oles/app/agreementApproveAction/updateAgreementApprove.htm", r -> submit(1, r));
        routes.put("oles/app/agreementApproveAction/cancelAgreementApprove.htm", r -> cancel(1, r));
        routes.put("app/subsidy/querySubsidy.htm", r -> ok(view(2, clientOf(r))));
        routes.put("app/subsidy/addSubsidy.htm", r -> submit(2, r));
        routes.put("app/subsidy/updateSubsidy.htm", r -> submit(2, r));
        routes.put("app/subsidy/cancelSubsidy.htm", r -> cancel(2, r));
        routes.put("app/shop/queryOneORInfoById.htm", r -> ok(view(3, clientOf(r))));
        routes.put("app/shop/submitORInfo.htm", r -> submit(3, r));
        routes.put("app/shop/updateORInfo.htm", r -> submit(3, r));
        routes.put("app/audit/queryAuditNodeList.htm", r -> {
            JsonObject rec = recordOf(r, -1);
            return ok(rec == null ? new JsonArray() : trail(rec));
        });
        // 短信验证（短信以控制台输出代替）
        routes.put("app/sms/sendVerifyCode.htm", r -> {
            String phone = r.get("phone");
            if (phone == null || !phone.matches("1\\d{10}")) {
                throw new Fail("手机号码有误");
            }
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(phone, code);
            System.out.println("[短信] " + phone + " 的验证码：" + code);
            return ok(60);
        });
        routes.put("app/sms/checkVerifyCode.htm", r -> {
            verify(r.get("shopOwnerPhonenumber"), r.get("verificationCode"));
            return ok(true);
        });
        routes.put("app/sms/queryPhoneVerified.htm", r -> ok(verified.contains(r.get("phone"))));
        // 上传与下载
        routes.put("fileupload/multi.htm", r -> {
            JsonObject urls = new JsonObject();
            for (Map.Entry<String, Upload> f : r.files.entrySet()) {
                JsonArray one = new JsonArray();
                one.add(store(f.getValue()));
                urls.add(f.getKey(), one);
            }
            JsonObject o = uploaded(!r.files.isEmpty());
            o.add("fileUrls", urls);
            return o;
        });
        routes.put("fileupload/single.htm", r -> {
            Upload f = r.files.get("uploadFile");
            JsonObject o = uploaded(f != null);
            o.addProperty("fileOnServerUrl", f == null ? null : store(f));
            return o;
        });
        // 业绩
        routes.put("app/achievement/subsidiaryRanking.htm", r -> ranking(r, 0, false));
        routes.put("app/achievement/subsidiaryRankingTotal.htm", r -> ranking(r, 0, true));
        routes.put("app/achievement/devPersonnelRanking.htm", r -> ranking(r, 1, false));
        routes.put("app/achievement/devPersonnelRankingTotal.htm", r -> ranking(r, 1, true));
        routes.put("app/achievement/findBySubsidiaryId.htm", r -> ranking(r, 2, false));
        routes.put("app/achievement/findBySubsidiaryIdTotal.htm", r -> ranking(r, 2, true));
        routes.put("app/myAchievement/findMyAchievementById.htm", this::achievement);
        // 协同审核
        routes.put("app/workflow/queryMyTaskList.htm", r -> taskList(r, false));
        routes.put("app/workflow/queryNotifyList.htm", r -> taskList(r, true));
        routes.put("app/workflow/queryTaskButton.htm", r -> {
            JsonObject t = must(find(tasks, "taskId", r.get("taskId")), "任务不存在");
            JsonObject c = client(s(t, "intentionId"));
            JsonObject d = detail(c);
            JsonArray buttons = new JsonArray();
            for (int i = 0; i <= phase(s(t, "processType")); i++) {
                JsonObject b = d.getAsJsonArray("buttonInfos").get(i).getAsJsonObject();
                b.addProperty("isButton", false);
                b.addProperty("isUpdate", false);
                buttons.add(b);
            }
            d.add("buttonInfos", buttons);
            return ok(d);
        });
        routes.put("app/workflow/queryTaskInfo.htm", r -> {
            JsonObject rec = must(recordOf(r, phase(r.get("processType"))), "申请不存在");
            JsonObject o = new JsonObject();
            for (String k : new String[]{"applyId", "intentionId", "processType", "submitTime", "originatorName"}) {
                o.add(k, rec.get(k));
            }
            o.addProperty("shopName", s(client(s(rec, "intentionId")), "shopName"));
            o.addProperty("currentNodeName", NODE);
            String st = s(rec, "status");
            o.addProperty("status", "complete".equals(st) ? "已通过" : "reject".equals(st) ? "已驳回" : st.isEmpty() ? "已撤回" : "待审核");
            return ok(o);
        });
        routes.put("app/workflow/queryAuditMessage.htm", r -> {
            JsonObject o = new JsonObject();
            JsonObject rec = recordOf(r, phase(r.get("processType")));
            o.add("nodeInfos", rec == null ? new JsonArray() : trail(rec));
            return ok(o);
        });
        routes.put("app/workflow/queryAuditForm.htm", r -> ok(must(recordOf(r, phase(r.get("processType"))), "申请不存在")));
        routes.put("app/workflow/agree.htm", r -> decide(r, true));
        routes.put("app/workflow/reject.htm", r -> decide(r, false));
    }

    // ---- 账户 ----

    private JsonObject login(Req r) {
        JsonObject u = find(users, "login", r.get("login"));
        if (u == null || r.get("password") == null || !r.get("password").equals(s(u, "password"))) {
            throw new Fail("用户名或密码错误");
        }
        r.newSid = UUID.randomUUID().toString();
        lastUser = n(u, "userId");
        sessions.put(r.newSid, lastUser);
        JsonObject o = new JsonObject();
        for (String k : new String[]{"userId", "companyId", "employeeName", "employeePhonenumber", "financeAccount", "login"}) {
            o.add(k, u.get(k));
        }
        o.addProperty("companyName", companyName(n(u, "companyId")));
        return ok(o);
    }

    private JsonObject edit(Req r, String key) {
        return edit(r, key, key);
    }

    private JsonObject edit(Req r, String key, String param) {
        String v = r.get(param);
        if (v == null) {
            throw new Fail("内容不能为空");
        }
        me(r).addProperty(key, v);
        return ok(true);
    }

    /** The user named by the request (employeeId, userId, devPersonnelId or uploadPeople), else the session's, else the last to sign in. */
    private JsonObject user(Req r) {
        for (String k : new String[]{"employeeId", "userId", "devPersonnelId", "uploadPeople"}) {
            if (user(r.num(k)) != null) {
                return user(r.num(k));
            }
        }
        Integer id = sessions.get(r.sid);
        return user(id == null ? lastUser : id);
    }

    private JsonObject me(Req r) {
        return must(user(r), "请先登录");
    }

    /** The employees of a company as the contact list reads them (Phone, TransmitVO), leaving out one user id. */
    private List<JsonObject> staff(int companyId, int except) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject u : users) {
            if (n(u, "companyId") == companyId && n(u, "userId") != except) {
                JsonObject p = new JsonObject();
                for (String k : new String[]{"userId", "employeeName", "employeePhonenumber"}) {
                    p.add(k, u.get(k));
                }
                list.add(p);
            }
        }
        return list;
    }

    private String companyName(int id) {
        return s(find(seed.getAsJsonArray("companies"), "id", "" + id), "name");
    }

    // ---- 客户 ----

    private JsonObject addClient(Req r) {
        JsonObject u = me(r);
        JsonObject c = copy(r, "employeeId");
        for (String[] k : new String[][]{{"shopName", "店铺名称"}, {"legalpersonName", "法人姓名"}, {"phoneNumber", "联系电话"}}) {
            if (!c.has(k[0])) {
                throw new Fail(k[1] + "不能为空");
            }
        }
        c.addProperty("franchiseeNumber", ++seq);
        c.addProperty("shopAddree", s(c, "shopAddress"));
        if (c.has("pictures")) {
            JsonArray pictures = new JsonArray();
            pictures.add(s(c, "pictures"));
            c.add("pictures", pictures);
        }
        int interest = c.has("isInterested") ? n(c, "isInterested") : 2;
        c.addProperty("isInterested", interest);
        c.addProperty("applyStep", "step_" + Math.max(0, interest - 1));
        c.addProperty("employeeId", n(u, "userId"));
        c.addProperty("creatorId", n(u, "userId"));
        c.addProperty("createTime", System.currentTimeMillis());
        c.addProperty("isDeleted", "0");
        JsonArray owners = new JsonArray();
        owners.add(s(u, "employeeName"));
        c.add("historicalPersonnel", owners);
        touch(c);
        clients.add(c);
        return ok(seq);
    }

    /** The my-expand board of the user: base information by intention, then each form by audit state. */
    private JsonObject groups(Req r) {
        List<JsonObject> mine = mine(clients, "employeeId", me(r));
        JsonArray groups = new JsonArray();
        groups.add(group(4, "基本信息", mine, "step_0", "暂无意向", "step_1", "意向待定", "step_2", "意向加盟"));
        for (int i = 0; i < PH.length; i++) {
            groups.add(group(GROUP[i], PH[i][2], mine, PH[i][4], "待审核", PH[i][5], "已驳回", PH[i][6], "已通过"));
        }
        return ok(groups);
    }

    private static JsonObject group(int id, String name, List<JsonObject> clients, String... steps) {
        JsonObject g = new JsonObject();
        g.addProperty("id", id);
        g.addProperty("groupZnName", name);
        JsonArray nodes = new JsonArray();
        for (int i = 0; i < steps.length; i += 2) {
            int num = 0;
            for (JsonObject c : clients) {
                num += steps[i].equals(s(c, "applyStep")) ? 1 : 0;
            }
            JsonObject node = new JsonObject();
            node.addProperty("nodeEnName", steps[i]);
            node.addProperty("nodeZnName", steps[i + 1]);
            node.addProperty("num", num);
            node.addProperty("isDelete", "YES");
            nodes.add(node);
        }
        g.add("nodes", nodes);
        return g;
    }

    /** One page of the user's clients at a step (Client rows), the rows moved to the bottom last. */
    private JsonObject stepList(Req r) {
        List<JsonObject> top = new ArrayList<>();
        List<JsonObject> bottom = new ArrayList<>();
        for (JsonObject c : mine(clients, "employeeId", me(r))) {
            if (s(c, "applyStep").equals(r.get("applySteup"))) {
                ("1".equals(s(c, "isDeleted")) ? bottom : top).add(c);
            }
        }
        top.addAll(bottom);
        JsonArray rows = new JsonArray();
        for (JsonObject c : page(top, r.num("pageNum"), r.num("pageSize"))) {
            JsonObject row = new JsonObject();
            for (String k : new String[]{"franchiseeNumber", "legalpersonName", "shopName", "shopAddress", "lastTime", "phoneNumber", "isDeleted"}) {
                row.add(k, c.get(k));
            }
            rows.add(row);
        }
        JsonObject res = new JsonObject();
        res.add("rows", rows);
        res.addProperty("total", top.size());
        res.addProperty("pageNum", r.num("pageNum"));
        return ok(res);
    }

    /** The client (ClientInfoDetail) with one button per form it has reached. */
    private JsonObject detail(JsonObject c) {
        JsonObject d = c.deepCopy();
        JsonArray buttons = new JsonArray();
        JsonObject join = forms.get("join:" + s(c, "franchiseeNumber"));
        for (int i = 0; i < PH.length; i++) {
            if (i > 0 && !"complete".equals(s(forms.get(PH[i - 1][0] + ":" + s(c, "franchiseeNumber")), "status"))) {
                break;
            }
            JsonObject rec = forms.get(PH[i][0] + ":" + s(c, "franchiseeNumber"));
            String st = s(rec, "status");
            JsonObject b = new JsonObject();
            b.addProperty("buttonName", PH[i][1]);
            b.addProperty("processType", PH[i][0]);
            b.addProperty("parameterId", s(rec, "applyId"));
            b.addProperty("isButton", rec == null);
            b.addProperty("isUpdate", rec != null && (st.isEmpty() || "reject".equals(st)));
            b.addProperty("isNew", "true".equals(s(join, "isNewOpen")) ? "1" : "0");
            buttons.add(b);
        }
        d.add("buttonInfos", buttons);
        return d;
    }

    /** The client goes to another employee, who gets it as a new mission. */
    private void give(JsonObject c, JsonObject to, JsonObject from) {
        if (n(c, "employeeId") == n(to, "userId")) {
            return;
        }
        c.addProperty("employeeId", n(to, "userId"));
        JsonArray owners = new JsonArray();
        owners.add(s(to, "employeeName"));
        owners.addAll(c.getAsJsonArray("historicalPersonnel"));
        c.add("historicalPersonnel", owners);
        touch(c);
        missions.add(mission(c, to, from, "请及时跟进"));
    }

    private JsonObject transmit(Req r) {
        JsonObject from = me(r);
        JsonObject to = must(user(r.num("transmitEmployeeId")), "请选择移交人员");
        if (from == to) {
            throw new Fail("不能移交给自己");
        }
        for (JsonObject c : mine(clients, "employeeId", from)) {
            give(c, to, from);
        }
        return ok(true);
    }

    private JsonObject mission(JsonObject c, JsonObject to, JsonObject from, String remark) {
        long now = System.currentTimeMillis();
        JsonObject m = new JsonObject();
        m.addProperty("id", ++seq);
        m.addProperty("employeeId", n(to, "userId"));
        m.addProperty("franchiseeTime", now);
        m.addProperty("createTime", now);
        m.addProperty("updateTime", now);
        m.addProperty("shopId", s(c, "franchiseeNumber"));
        m.addProperty("shopName", s(c, "shopName"));
        m.addProperty("shopkeeperName", s(c, "legalpersonName"));
        m.addProperty("shopkeeperMobile", s(c, "phoneNumber"));
        m.addProperty("shopProvinces", s(c, "provinceName"));
        m.addProperty("shopCity", s(c, "cityName"));
        m.addProperty("shopCountry", s(c, "countyName"));
        m.addProperty("shopAddress", s(c, "shopAddress"));
        m.addProperty("applySteup", s(c, "applyStep"));
        m.addProperty("remark", remark);
        m.addProperty("salesman", s(to, "employeeName"));
        m.addProperty("salesmanId", s(to, "userId"));
        m.addProperty("updaterId", s(from, "userId"));
        m.addProperty("updaterName", s(from, "employeeName"));
        m.addProperty("isRead", "0");
        return m;
    }

    // ---- 表单与审核 ----

    /** A form as its screen loads it: the stored record, or a new one filled from the client, with its choices and attachment rules. */
    private JsonObject view(int ph, JsonObject c) {
        JsonObject rec = forms.get(PH[ph][0] + ":" + s(c, "franchiseeNumber"));
        JsonObject v = rec == null ? new JsonObject() : rec.deepCopy();
        if (rec == null) {
            ids(v, c, PH[ph][0], 0);
            for (String f : PREFILL[ph]) {
                String[] k = (f + "=" + f).split("=");
                if (c.has(k[1])) {
                    v.add(k[0], c.get(k[1]));
                }
            }
            if (ph == 2) {
                v.addProperty("shopAssigner", s(user(n(c, "employeeId")), "employeeName"));
            }
        }
        if (ph == 0) {
            v.add("selectListData", seed.get("selectListData"));
            JsonArray rule = new JsonArray();
            for (JsonElement group : joinRules(s(v, "relationShip"))) {
                rule.addAll(group.getAsJsonArray());
            }
            v.add("fileRule", rule);
        } else if (ph == 1) {
            v.add("fileRule", seed.getAsJsonObject("fileRules").get("contract"));
            v.add("baseSelectInfo", seed.get("contractSelectInfo"));
            v.addProperty("auditId", s(v, "applyId"));
            v.addProperty("doorAllowanceAmountMax", s(c, "doorAllowanceAmount"));
            v.addProperty("rentAllowanceAmountMax", s(c, "rentAllowanceAmount"));
        } else if (ph == 2) {
            JsonObject dto = new JsonObject();
            dto.addProperty("storeCode", s(c, "xcCode"));
            dto.addProperty("dataJson", G.toJson(v));
            dto.addProperty("auditMessage", s(v, "rejectReson"));
            dto.addProperty("auditNodeName", s(v, "auditNodeName"));
            dto.addProperty("auditStatus", s(v, "status"));
            dto.addProperty("isSendFrozen", "0");
            dto.add("auditTime", v.get("auditTime"));
            dto.addProperty("auditNodeIndex", s(v, "auditNodeIndex"));
            JsonArray rule = seed.getAsJsonObject("fileRules").getAsJsonArray("subsidy");
            JsonObject imgs = new JsonObject();
            for (JsonElement a : rule) {
                String key = s(a.getAsJsonObject(), "key");
                if (v.has(key)) {
                    imgs.add(key, v.get(key));
                }
            }
            v = new JsonObject();
            v.add("subsidySubjectWebDTO", dto);
            v.add("fileResultInfos", rule);
            v.add("imgs", imgs);
        } else {
            v.addProperty("id", n(v, "applyId"));
            // 开业报备每行一张图：答出所发列表（"L[...]"）中的那张，app 提交时再包成列表
            for (String k : new String[]{"doorAll", "doorCode", "xcPhot", "itbtRet", "declare"}) {
                if (s(v, k).startsWith("L")) {
                    JsonArray list = JsonParser.parseString(s(v, k).substring(1)).getAsJsonArray();
                    v.remove(k);
                    if (list.size() > 0 && !list.get(0).isJsonNull()) {
                        v.add(k, list.get(0));
                    }
                }
            }
        }
        return v;
    }

    /** The join form's attachment groups for a relationship (key or label); the first rule set when none matches. */
    private JsonArray joinRules(String relationShip) {
        JsonObject rules = seed.getAsJsonObject("joinRules");
        for (JsonElement e : seed.getAsJsonObject("selectListData").getAsJsonArray("relationShipList")) {
            JsonObject o = e.getAsJsonObject();
            if (s(o, "key").equals(relationShip) || s(o, "value").equals(relationShip)) {
                return rules.getAsJsonArray(s(o, "key"));
            }
        }
        return rules.entrySet().iterator().next().getValue().getAsJsonArray();
    }

    /** Stores the form (the sent fields replace the earlier ones), moves the client to the step being audited and makes the auditor's task. */
    private JsonObject submit(int ph, Req r) {
        JsonObject c = clientOf(r);
        String cid = s(c, "franchiseeNumber");
        if (ph > 0 && !"complete".equals(s(forms.get(PH[ph - 1][0] + ":" + cid), "status"))) {
            throw new Fail(PH[ph - 1][1] + "尚未审核通过");
        }
        JsonObject old = forms.get(PH[ph][0] + ":" + cid);
        if (old != null && !s(old, "status").isEmpty() && !"reject".equals(s(old, "status"))) {
            throw new Fail("该申请已提交，不能重复提交");
        }
        if (ph == 0 && r.get("shopOwnerPhonenumber") != null && !verified.contains(r.get("shopOwnerPhonenumber"))) {
            verify(r.get("shopOwnerPhonenumber"), r.get("verificationCode"));
        }
        for (String k : ph == 1 ? new String[]{"doorAllowanceAmount", "rentAllowanceAmount"} : new String[0]) {
            if (dbl(r.get(k)) > dbl(s(c, k))) {
                throw new Fail((k.startsWith("door") ? "门头" : "租金") + "补贴金额不能超过" + s(c, k));
            }
        }
        JsonObject u = user(r);
        if (u == null) {
            u = user(n(c, "employeeId"));
        }
        JsonObject rec = copy(r, "id", "approveId", "employeeId", "uploadPeople", "verificationCode", "businessType");
        ids(rec, c, PH[ph][0], old == null ? ++seq : n(old, "applyId"));
        rec.addProperty("status", PH[ph][3]);
        rec.addProperty("auditNodeIndex", "1");
        for (String k : new String[]{"currentAuditingNodeName", "currentNodeName", "auditNodeName"}) {
            rec.addProperty(k, NODE);
        }
        rec.addProperty("submitTime", fmt(System.currentTimeMillis()));
        rec.addProperty("originatorId", n(u, "userId"));
        rec.addProperty("originatorName", s(u, "employeeName"));
        rec.addProperty("prevStep", old == null ? s(c, "applyStep") : s(old, "prevStep"));
        forms.put(PH[ph][0] + ":" + cid, rec);
        c.addProperty("applyStep", PH[ph][4]);
        touch(c);
        JsonObject auditor = user(n(u, "auditorId"));
        tasks.add(task(rec, c, u, auditor == null ? u : auditor, ph));
        trail(rec).add(node(rec, u, "发起申请", "提交", ""));
        return ok(n(rec, "applyId"));
    }

    /** Withdraws a form still waiting at its first node: the client goes back to its earlier step and the task goes away. */
    private JsonObject cancel(int ph, Req r) {
        JsonObject rec = must(recordOf(r, ph), "申请不存在");
        if (!PH[ph][3].equals(s(rec, "status"))) {
            throw new Fail("当前状态不能撤回");
        }
        rec.addProperty("status", "");
        rec.addProperty("auditNodeIndex", "");
        JsonObject c = client(s(rec, "intentionId"));
        c.addProperty("applyStep", s(rec, "prevStep"));
        touch(c);
        for (int i = tasks.size() - 1; i >= 0; i--) {
            if (s(tasks.get(i), "formId").equals(s(rec, "applyId")) && !tasks.get(i).get("complete").getAsBoolean()) {
                tasks.remove(i);
            }
        }
        trail(rec).add(node(rec, user(r), "发起申请", "撤回", ""));
        return ok(true);
    }

    private JsonObject task(JsonObject rec, JsonObject c, JsonObject from, JsonObject to, int ph) {
        long now = System.currentTimeMillis();
        int id = ++seq;
        JsonObject t = new JsonObject();
        t.addProperty("id", id);
        t.addProperty("taskId", "T" + id);
        t.addProperty("taskDefId", PH[ph][0] + "_audit");
        t.addProperty("taskDefName", NODE);
        t.addProperty("name", PH[ph][1] + "（" + s(c, "shopName") + "）");
        t.addProperty("description", s(c, "shopName") + PH[ph][1] + "待审核");
        t.addProperty("typeName", PH[ph][1]);
        t.addProperty("processType", PH[ph][0]);
        t.addProperty("processName", PH[ph][2]);
        t.addProperty("processInstanceId", "P" + s(rec, "applyId"));
        t.addProperty("formId", s(rec, "applyId"));
        t.addProperty("intentionId", s(c, "franchiseeNumber"));
        t.addProperty("status", "pending");
        t.addProperty("createTime", now);
        t.addProperty("startTime", fmt(now));
        t.addProperty("updateTime", fmt(now));
        t.addProperty("companyId", s(from, "companyId"));
        t.addProperty("originatorId", s(from, "userId"));
        t.addProperty("originatorid", s(from, "userId"));
        t.addProperty("originatorName", s(from, "employeeName"));
        t.addProperty("telephone", s(from, "employeePhonenumber"));
        t.addProperty("originatorTelephone", s(from, "employeePhonenumber"));
        t.addProperty("employeeType", "0");
        t.addProperty("roleId", 1);
        t.addProperty("isDeleted", "0");
        t.addProperty("assigneeId", n(to, "userId"));
        t.addProperty("complete", false);
        return t;
    }

    /** The session user's tasks: to audit (complete or not), or for the notify list every task given to or started by the user; newest first. */
    private JsonObject taskList(Req r, boolean notify) {
        int uid = n(me(r), "userId");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : tasks) {
            boolean mine = n(t, "assigneeId") == uid;
            if (notify ? mine || n(t, "originatorId") == uid : mine && t.get("complete").getAsBoolean() == "true".equals(r.get("complete"))) {
                list.add(0, t);
            }
        }
        int start = Math.min(r.num("start"), list.size());
        JsonObject o = ok(null);
        o.add("data", G.toJsonTree(list.subList(start, Math.min(list.size(), start + r.num(notify ? "size" : "length")))));
        o.addProperty("total", list.size());
        return o;
    }

    /** Approves or rejects a task: the task is completed and the form and the client move to the passed or the rejected step. */
    private JsonObject decide(Req r, boolean agree) {
        JsonObject t = must(find(tasks, "taskId", r.get("taskId")), "任务不存在");
        if (t.get("complete").getAsBoolean()) {
            throw new Fail("该任务已处理");
        }
        String message = r.get(agree ? "auditMessage" : "rejectMessage");
        if (!agree && message == null) {
            throw new Fail("请填写驳回原因");
        }
        int ph = phase(s(t, "processType"));
        JsonObject rec = forms.get(PH[ph][0] + ":" + s(t, "intentionId"));
        JsonObject c = client(s(t, "intentionId"));
        t.addProperty("complete", true);
        t.addProperty("status", agree ? "agree" : "reject");
        t.addProperty("updateTime", fmt(System.currentTimeMillis()));
        rec.addProperty("status", agree ? "complete" : "reject");
        rec.addProperty("auditNodeIndex", "");
        rec.addProperty("auditTime", System.currentTimeMillis());
        rec.addProperty("rejectReson", agree ? "" : message);
        c.addProperty("applyStep", PH[ph][agree ? 6 : 5]);
        touch(c);
        if (agree && ph == 0) {
            grade(rec, c);
        }
        trail(rec).add(node(rec, user(r), NODE, agree ? "通过" : "驳回", message == null ? "" : message));
        return ok(true);
    }

    /**
     * A passed join form gets its score (60, plus up to 40 for the choices filled), grade, store
     * code and allowances: the door 300 a square metre of door up to 3000, the rent three months
     * up to 6000. The contract's amounts may not exceed these.
     */
    private static void grade(JsonObject rec, JsonObject c) {
        int filled = 0;
        for (String k : SCORED) {
            filled += rec.has(k) ? 1 : 0;
        }
        int score = 60 + 40 * filled / SCORED.length;
        long door = Math.min(3000, Math.round(dbl(s(rec, "shopDoorLength")) * dbl(s(rec, "shopDoorWidth")) * 300));
        long rent = Math.min(6000, Math.round(dbl(s(rec, "shopMonthRent")) * 3));
        String cid = s(c, "franchiseeNumber");
        rec.addProperty("shopTotalScore", score);
        rec.addProperty("shopScoreGrade", score >= 90 ? "A" : score >= 75 ? "B" : "C");
        for (JsonObject o : new JsonObject[]{rec, c}) {
            o.addProperty("xcCode", "XC" + (100000 + Integer.parseInt(cid)));
            o.addProperty("itbtLoginName", "xc" + cid);
            o.addProperty("doorAllowanceAmount", door);
            o.addProperty("rentAllowanceAmount", rent);
        }
    }

    private JsonArray trail(JsonObject rec) {
        String key = s(rec, "applyId");
        if (!trails.containsKey(key)) {
            trails.put(key, new JsonArray());
        }
        return trails.get(key);
    }

    /** One audit trail row (NodeInfo). */
    private static JsonObject node(JsonObject rec, JsonObject by, String nodeName, String status, String message) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"applyId", "intentionId", "processType", "originatorName"}) {
            o.addProperty(k, s(rec, k));
        }
        o.addProperty("auditNodeName", nodeName);
        o.addProperty("taskDefName", nodeName);
        o.addProperty("auditorId", s(by, "userId"));
        o.addProperty("auditorName", s(by, "employeeName"));
        o.addProperty("auditTime", fmt(System.currentTimeMillis()));
        o.addProperty("processStatus", status);
        o.addProperty("auditMessage", message);
        return o;
    }

    private static void ids(JsonObject rec, JsonObject c, String type, int applyId) {
        rec.addProperty("applyId", applyId);
        rec.addProperty("processType", type);
        for (String k : new String[]{"intentionId", "shopId", "applyShopId"}) {
            rec.addProperty(k, n(c, "franchiseeNumber"));
        }
    }

    private void verify(String phone, String code) {
        if (phone == null || code == null || !code.equals(codes.get(phone))) {
            throw new Fail("短信验证码错误");
        }
        verified.add(phone);
    }

    /** The client a form request is about: intentionId, franchiseeNumber, shopId or applyShopId (a store code works too). */
    private JsonObject clientOf(Req r) {
        for (String k : new String[]{"intentionId", "franchiseeNumber", "shopId", "applyShopId"}) {
            for (JsonObject c : clients) {
                if (r.get(k) != null && (r.get(k).equals(s(c, "franchiseeNumber")) || r.get(k).equals(s(c, "xcCode")))) {
                    return c;
                }
            }
        }
        throw new Fail("客户不存在");
    }

    /** The form a request is about: by applyId, parameterId, approveId or id, else the client's form of that phase (none when ph is -1). */
    private JsonObject recordOf(Req r, int ph) {
        for (String k : new String[]{"applyId", "parameterId", "approveId", "id"}) {
            for (JsonObject f : forms.values()) {
                if (r.get(k) != null && r.get(k).equals(s(f, "applyId"))) {
                    return f;
                }
            }
        }
        return ph < 0 ? null : forms.get(PH[ph][0] + ":" + s(clientOf(r), "franchiseeNumber"));
    }

    private static int phase(String processType) {
        for (int i = 0; i < PH.length; i++) {
            if (PH[i][0].equals(processType)) {
                return i;
            }
        }
        throw new Fail("未知的流程：" + processType);
    }

    // ---- 业绩 ----

    /** Ranks subsidiaries (0), all developers (1) or the developers of one subsidiary (2) by the clients they brought in, this month or in all. */
    private JsonObject ranking(Req r, int type, boolean total) {
        List<JsonObject> rows = new ArrayList<>();
        if (type == 0) {
            for (JsonElement e : seed.getAsJsonArray("companies")) {
                final int id = n(e.getAsJsonObject(), "id");
                rows.add(rank(s(e.getAsJsonObject(), "name"), "", c -> n(user(n(c, "creatorId")), "companyId") == id));
            }
        } else {
            for (JsonObject u : users) {
                if (type == 1 || n(u, "companyId") == r.num("subsidiaryId")) {
                    final int id = n(u, "userId");
                    rows.add(rank(companyName(n(u, "companyId")), s(u, "employeeName"), c -> n(c, "creatorId") == id));
                }
            }
        }
        final String key = total ? "devCountTotal" : "devCountMonth";
        Collections.sort(rows, (a, b) -> n(b, key) - n(a, key));
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).addProperty("pankNum", i + 1);
        }
        JsonObject res = new JsonObject();
        res.add("rows", G.toJsonTree(page(rows, r.num("start"), r.num("size"))));
        res.addProperty("pageNum", r.num("start"));
        res.addProperty("total", rows.size());
        return ok(res);
    }

    private JsonObject rank(String subsidiary, String person, Predicate<JsonObject> brought) {
        int month = 0;
        int all = 0;
        for (JsonObject c : clients) {
            if (brought.test(c)) {
                all++;
                month += month(c).equals(month(System.currentTimeMillis())) ? 1 : 0;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("subsidiaryName", subsidiary);
        o.addProperty("devPersonnel", person);
        o.addProperty("devCountMonth", month);
        o.addProperty("devCountTotal", all);
        return o;
    }

    /** The user's count this month and in all, and the count of each month with clients, newest first. */
    private JsonObject achievement(Req r) {
        int uid = n(me(r), "userId");
        TreeMap<String, Integer> byMonth = new TreeMap<>(Collections.reverseOrder());
        int total = 0;
        for (JsonObject c : clients) {
            if (n(c, "creatorId") == uid) {
                total++;
                byMonth.put(month(c), byMonth.getOrDefault(month(c), 0) + 1);
            }
        }
        JsonArray data = new JsonArray();
        for (Map.Entry<String, Integer> e : byMonth.entrySet()) {
            JsonObject m = new JsonObject();
            m.addProperty("theMonth", Integer.parseInt(e.getKey().replace("-", "")));
            m.addProperty("month", e.getKey());
            m.addProperty("sysNumber", e.getValue());
            data.add(m);
        }
        JsonObject res = new JsonObject();
        res.addProperty("devCountMonth", byMonth.getOrDefault(month(System.currentTimeMillis()), 0));
        res.addProperty("devCountTotal", total);
        res.add("data", data);
        return ok(res);
    }

    // ---- 工具 ----

    static JsonObject ok(Object result) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.add("resultObject", result instanceof JsonElement ? (JsonElement) result : G.toJsonTree(result));
        return o;
    }

    static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("errorMessage", message);
        o.addProperty("errMsg", message);
        return o;
    }

    private static JsonObject uploaded(boolean ok) {
        JsonObject o = new JsonObject();
        o.addProperty("success", ok);
        o.addProperty("responseCode", ok ? 200 : 400);
        o.addProperty("errMsg", ok ? "" : "没有收到文件");
        return o;
    }

    /** Keeps an uploaded file; the answer is its path relative to the files/ address. */
    private String store(Upload f) {
        int dot = f.name.lastIndexOf('.');
        String path = "upload/" + (++seq) + (dot < 0 ? ".jpg" : f.name.substring(dot).toLowerCase());
        files.put(path, f.bytes);
        return path;
    }

    /** The request's non-empty parameters as a record, leaving out some keys. */
    private static JsonObject copy(Req r, String... leaveOut) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> e : new TreeMap<>(r.p).entrySet()) {
            if (!e.getValue().isEmpty()) {
                o.addProperty(e.getKey(), e.getValue());
            }
        }
        for (String k : leaveOut) {
            o.remove(k);
        }
        return o;
    }

    private static void touch(JsonObject c) {
        c.addProperty("lastTime", fmt(System.currentTimeMillis()));
    }

    private static <T> List<T> page(List<T> list, int page, int size) {
        int from = Math.min(list.size(), Math.max(0, page - 1) * size);
        return size <= 0 ? list : list.subList(from, Math.min(list.size(), from + size));
    }

    /** The records whose key holds the user's id, newest first. */
    private static List<JsonObject> mine(List<JsonObject> list, String key, JsonObject user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) {
            if (n(o, key) == n(user, "userId")) {
                out.add(0, o);
            }
        }
        return out;
    }

    private static JsonObject find(Iterable<? extends JsonElement> list, String key, String value) {
        for (JsonElement e : list) {
            if (s(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray filter(JsonArray list, String key, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list) {
            if (s(e.getAsJsonObject(), key).equals(value)) {
                out.add(e);
            }
        }
        return out;
    }

    private static <T> T must(T o, String message) {
        if (o == null) {
            throw new Fail(message);
        }
        return o;
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int n(JsonObject o, String key) {
        return (int) dbl(s(o, key));
    }

    private static double dbl(String v) {
        try {
            return Double.parseDouble(v);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String fmt(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    private static String month(long ms) {
        return new SimpleDateFormat("yyyy-MM").format(new Date(ms));
    }

    private static String month(JsonObject c) {
        return month(c.get("createTime").getAsLong());
    }
}
