/*
 * Collects signing evidence for JSON output: a Behavior list of evidence hashes with type codes,
 * an IDAuth list of authentication methods, a script and a plain-text hash. The constructor starts
 * both lists empty and both strings empty, and each add method rebuilds its list if it was set to
 * null. Both add methods lock on the snapshot, so concurrent callers cannot lose each other's
 * entries. Serialization goes through the shared GsonUtil, so Behavior.index is left out of the
 * JSON.
 */
package cn.veltanix.sign.android.api.sign.bean.signature;

import com.google.gson.annotations.Expose;
import cn.veltanix.sign.android.api.domain.EvidenceType;
import cn.veltanix.sign.android.api.sign.gson.GsonUtil;
import cn.veltanix.sign.android.api.sign.gson.ISerializableObj;

import java.util.ArrayList;

public class Snapshot implements ISerializableObj {
    @Expose
    public ArrayList<Behavior> Behavior;
    @Expose
    public ArrayList<IDAuth> IDAuth;
    @Expose
    public String Script;
    @Expose
    public String PlainHash;

    public Snapshot() {
        this.Behavior = new ArrayList<Behavior>();
        this.IDAuth = new ArrayList<IDAuth>();
        this.Script = "";
        this.PlainHash = "";
    }

    @Override
    public String getJsonStr() {
        return GsonUtil.getInstance().getJsonStr(this, this.getClass());
    }

    @Override
    public void parseJsonStr(String jsonStr) {

    }

    /**
     * 添加证据hash
     *
     * @param evidenceHash 证据hash
     */
    public void addEvidence(int index, String evidenceHash, EvidenceType type) {
        synchronized (this) {
            Behavior behavior;
            if (this.Behavior == null) {
                this.Behavior = new ArrayList<Behavior>();
            }
            // A null hash adds nothing, but the list has already been created, so Behavior is
            // never null afterwards.
            if (evidenceHash == null) {
                return;
            }
            if (this.Behavior.size() != 0) {
                for (Behavior existing : this.Behavior) {
                    // An entry is reused only when both it and the requested index are -2; its
                    // hash and type are then overwritten in place. Any other index skips this and
                    // appends.
                    if (existing.index == -2) {
                        if (existing.index == index) {
                            existing.index = -2;
                            existing.HashValue = evidenceHash;
                            setBehaviorType(existing, type);
                            return;
                        }
                    }
                }
            }

            // Example: addEvidence(3, "h", TYPE_VIDEO) appends an entry with index 3, type 3 and
            // CredLevel 1.
            behavior = new Behavior();
            behavior.index = index;
            behavior.HashValue = evidenceHash;
            behavior = setBehaviorType(behavior, type);
            this.Behavior.add(behavior);
        }
    }

    /**
     * 添加实名验证方式
     *
     * @param typeNum  实名认证方式数字
     * @param typeDesc 实名认证方式描述
     */
    public void addIdentification(int typeNum, String typeDesc) {
        synchronized (this) {
            if (this.IDAuth == null) {
                this.IDAuth = new ArrayList<IDAuth>();
            }
            // A null description adds nothing; a repeated type is appended again, not merged.
            if (typeDesc == null) {
                return;
            } else {
                IDAuth auth = new IDAuth();
                auth.type = typeNum;
                auth.descript = typeDesc;
                this.IDAuth.add(auth);
            }
        }
    }

    /**
     * Maps the evidence type to its numeric code, e.g. TYPE_MESSAGE gives 5, while TYPE_PHOTO and
     * any unlisted value give 1, and sets CredLevel to 1 in every case. Returns the object it was
     * given. A null type throws NullPointerException at the switch.
     */
    private static Behavior setBehaviorType(Behavior behavior, EvidenceType type) {
        switch (type) {
            case TYPE_AUDIO:
                behavior.type = 2;
                break;
            case TYPE_VIDEO:
                behavior.type = 3;
                break;
            case TYPE_HANDWRITE:
                behavior.type = 4;
                break;
            case TYPE_MESSAGE:
                behavior.type = 5;
                break;
            case TYPE_OTHER:
                behavior.type = 100;
                break;
            case TYPE_PHOTO:
            default:
                behavior.type = 1;
        }
        behavior.CredLevel = 1;

        return behavior;
    }
}
