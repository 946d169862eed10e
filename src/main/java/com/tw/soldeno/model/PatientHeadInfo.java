/*
 * Bundles the values for an avatar upload: type, key, bucket, file name, acl, uuid, tag,
 * credential, algorithm, date, policy, signature and trace id, all as strings, plus the local
 * File. Through BaseResult it also carries whatever fields that class defines. Nothing here builds
 * or checks these values; they come only through setters and go out through getters.
 */
package com.tw.soldeno.model;

import com.tw.soldeno.control.manger.model.BaseResult;

import java.io.File;
import java.io.Serializable;

/**

 *头像图片上传所需的参数
 */
public class PatientHeadInfo extends BaseResult implements Serializable{
    private String type;
    private String key;
    private String bucket;
    private String filename;
    private String acl;
    private String uuid;
    private String tag;
    private String credential;
    private String algorithm;
    private String date;
    /**
     * Policy and signature are stored exactly as given; nothing in this class creates or verifies
     * them.
     */
    private String policy;
    private String signature;
    /**
     * The trace id is just another string field here and gets no special handling.
     */
    private String trace_id;
    /**
     * java.io.File is Serializable, so serializing this object carries the file's path, not the
     * file's contents.
     */
    private File file;

    public String getAcl() {
        return acl;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public String getBucket() {
        return bucket;
    }

    public String getCredential() {
        return credential;
    }

    public String getDate() {
        return date;
    }

    public File getFile() {
        return file;
    }

    public String getFilename() {
        return filename;
    }

    public String getKey() {
        return key;
    }

    public String getPolicy() {
        return policy;
    }

    public String getSignature() {
        return signature;
    }

    public String getTag() {
        return tag;
    }

    public String getTrace_id() {
        return trace_id;
    }

    public String getType() {
        return type;
    }

    public String getUuid() {
        return uuid;
    }

    public void setAcl(String acl) {
        this.acl = acl;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void setCredential(String credential) {
        this.credential = credential;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setFile(File file) {
        // Stores the reference as given; the file is not opened or checked for existence.
        this.file = file;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setPolicy(String policy) {
        this.policy = policy;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTrace_id(String trace_id) {
        this.trace_id = trace_id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        // Prints only this class's fields, the File through its own toString, i.e. its path; the
        // inherited BaseResult fields are left out because super.toString is never called.
        return "PatientHeadInfo{" +
                "type='" + type + '\'' +
                ", key='" + key + '\'' +
                ", bucket='" + bucket + '\'' +
                ", filename='" + filename + '\'' +
                ", acl='" + acl + '\'' +
                ", uuid='" + uuid + '\'' +
                ", tag='" + tag + '\'' +
                ", credential='" + credential + '\'' +
                ", algorithm='" + algorithm + '\'' +
                ", date='" + date + '\'' +
                ", policy='" + policy + '\'' +
                ", signature='" + signature + '\'' +
                ", trace_id='" + trace_id + '\'' +
                ", file='" + file + '\'' +
                '}';
    }
}
