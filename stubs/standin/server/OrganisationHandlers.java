// Stand-in for the tracker platform (see TrackerServer): the commands that change the tree of
// organisations below an account. An organisation is an entry of "sub_accounts" (its id is the
// familyid of its users in "accounts", parent_id the organisation above it, "groups" the groups
// bound to it); its vehicles are those of its own groups and of the groups bound to it.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.pellerex.zoobii.proto.UserQuick;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OrganisationHandlers {
    private static final UserQuick.RequestResult2 OK = UserQuick.RequestResult2.E2_REQUEST_OK;
    private static final UserQuick.RequestResult2 NOT_EXIST = UserQuick.RequestResult2.E2_REQUEST_DATA_NOT_EXIST;

    private final TrackerStore store;

    public OrganisationHandlers(TrackerStore store) {
        this.store = store;
    }

    /** The groups of an organisation (or an account's family): its own, then those bound to it. */
    List<JsonObject> groupsOf(long family) {
        List<JsonObject> groups = new ArrayList<>();
        for (JsonElement g : store.list("groups")) {
            if (g.getAsJsonObject().get("familyid").getAsLong() == family) {
                groups.add(g.getAsJsonObject());
            }
        }
        JsonObject org = store.find("sub_accounts", "id", String.valueOf(family));
        if (org != null) {
            for (JsonElement gid : org.getAsJsonArray("groups")) {
                JsonObject group = store.find("groups", "gid", gid.getAsString());
                if (group != null && !groups.contains(group)) {
                    groups.add(group);
                }
            }
        }
        return groups;
    }

    /** Whether the organisation lies somewhere below the family. */
    boolean isBelow(JsonObject org, long family) {
        for (int depth = 0; org != null && depth < 100; depth++) {
            long parent = org.get("parent_id").getAsLong();
            if (parent == family) {
                return true;
            }
            org = store.find("sub_accounts", "id", String.valueOf(parent));
        }
        return false;
    }

    /** Cmd 98: a new organisation under parent_id, with its first user (a manager) and password. */
    byte[] addSubOrganisation(UserQuick.AddNextAccountInfoRequest req) {
        UserQuick.AddNextAccountInfoResponse.Builder reply = UserQuick.AddNextAccountInfoResponse.newBuilder();
        JsonObject owner = store.find("accounts", "account", req.getAccount());
        String parent = String.valueOf(req.getParentId());
        if (owner == null || (store.find("accounts", "familyid", parent) == null
                && store.find("sub_accounts", "id", parent) == null)) {
            return reply.setCode(NOT_EXIST).build().toByteArray();
        }
        UserQuick.ContactSync2 user = req.getContactinfo();
        if (store.find("accounts", "account", user.getAccount()) != null) {
            return reply.setCode(UserQuick.RequestResult2.E2_REQUEST_ACCOUNT_EXIST).build().toByteArray();
        }
        long id = Math.max(store.nextId("accounts", "familyid"), store.nextId("sub_accounts", "id"));
        JsonObject org = new JsonObject();
        org.addProperty("parent_id", req.getParentId());
        org.addProperty("id", id);
        org.addProperty("name", req.getAddOrgName());
        org.add("groups", new JsonArray());
        store.list("sub_accounts").add(org);
        JsonObject account = new JsonObject();
        account.addProperty("account", user.getAccount());
        account.addProperty("password", req.getAddPwd());
        account.addProperty("name", user.getName());
        account.addProperty("phone", user.getPhone());
        account.addProperty("email", user.getEmail());
        account.addProperty("role", user.getRole().getNumber());
        account.addProperty("root", 0);
        account.addProperty("jpush", 0);
        account.addProperty("familyid", id);
        account.add("dbname", owner.get("dbname"));
        account.add("table_name", owner.get("table_name"));
        account.addProperty("account_name", user.getAccount());
        store.list("accounts").add(account);
        return reply.setCode(OK).build().toByteArray();
    }

    /** Cmd 99: binds the groups to the organisation sub_id. */
    byte[] bindGroups(UserQuick.AddGroupToAccountRequest req) {
        UserQuick.AddGroupToAccountResponse.Builder reply = UserQuick.AddGroupToAccountResponse.newBuilder();
        JsonObject org = store.find("sub_accounts", "id", req.getSubId());
        if (org == null) {
            return reply.setCode(NOT_EXIST).build().toByteArray();
        }
        for (String gid : req.getGroupArrList()) {
            if (store.find("groups", "gid", gid) == null) {
                return reply.setCode(NOT_EXIST).build().toByteArray();
            }
        }
        JsonArray bound = org.getAsJsonArray("groups");
        for (String gid : req.getGroupArrList()) {
            JsonPrimitive id = new JsonPrimitive(Long.parseLong(gid));
            if (!bound.contains(id)) {
                bound.add(id);
            }
        }
        return reply.setCode(OK).build().toByteArray();
    }

    /** Cmd 100: unbinds the groups from the organisation family_id. */
    byte[] unbindGroups(UserQuick.DeleteGroupFromAccountRequest req) {
        UserQuick.DeleteGroupFromAccountResponse.Builder reply = UserQuick.DeleteGroupFromAccountResponse.newBuilder();
        JsonObject org = store.find("sub_accounts", "id", req.getFamilyId());
        if (org == null) {
            return reply.setCode(NOT_EXIST.getNumber()).build().toByteArray();
        }
        for (String gid : req.getGroupArrList()) {
            org.getAsJsonArray("groups").remove(new JsonPrimitive(Long.parseLong(gid)));
        }
        return reply.setCode(OK.getNumber()).build().toByteArray();
    }

    /** Cmd 101: deletes the organisation, every organisation below it and all their users. */
    byte[] deleteSubOrganisation(UserQuick.DeleteNextAccountRequest req) {
        UserQuick.DeleteNextAccountResponse.Builder reply = UserQuick.DeleteNextAccountResponse.newBuilder();
        JsonObject org = store.find("sub_accounts", "id", String.valueOf(req.getSubId()));
        if (org == null || org.get("parent_id").getAsLong() != req.getParentId()) {
            return reply.setCode(NOT_EXIST).build().toByteArray();
        }
        List<Long> gone = new ArrayList<>();
        gone.add(req.getSubId());
        for (JsonElement s : store.list("sub_accounts")) {
            if (isBelow(s.getAsJsonObject(), req.getSubId())) {
                gone.add(s.getAsJsonObject().get("id").getAsLong());
            }
        }
        for (Iterator<JsonElement> it = store.list("sub_accounts").iterator(); it.hasNext(); ) {
            if (gone.contains(it.next().getAsJsonObject().get("id").getAsLong())) {
                it.remove();
            }
        }
        for (Iterator<JsonElement> it = store.list("accounts").iterator(); it.hasNext(); ) {
            if (gone.contains(it.next().getAsJsonObject().get("familyid").getAsLong())) {
                it.remove();
            }
        }
        return reply.setCode(OK).build().toByteArray();
    }

    /** Cmd 102: renames the organisation subid. */
    byte[] renameOrganisation(UserQuick.UpdateAccountGroupNameRequest req) {
        UserQuick.UpdateAccountGroupNameResponse.Builder reply = UserQuick.UpdateAccountGroupNameResponse.newBuilder();
        JsonObject org = store.find("sub_accounts", "id", String.valueOf(req.getSubid()));
        if (org == null) {
            return reply.setCode(NOT_EXIST).build().toByteArray();
        }
        org.addProperty("name", req.getAccountGroupName());
        return reply.setCode(OK).build().toByteArray();
    }
}
