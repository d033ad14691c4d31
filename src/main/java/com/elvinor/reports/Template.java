/*
 * Holds one report template: a type string, a numeric id, a name, a description, created and
 * updated timestamps kept as strings, an author, a visibility and a structure. All fields are
 * final and set once in the constructor. The getters return the stored references, so the Author,
 * Visibility and TemplateStructure objects are shared with whoever built the Template.
 */
package com.elvinor.reports;

public final class Template {

    /**
     * These three constants are the type strings defined for templates; the constructor does not
     * check that mType matches one of them, so it accepts any string, including null.
     */
    public static final String PLAYER = "TPL_TYPE_PLAYER";

    public static final String TEAM = "TPL_TYPE_TEAM_ASSESSMENT";

    public static final String MATCH = "TPL_TYPE_MATCH";

    /*package*/ final String mType;

    /*package*/ final long mId;

    /*package*/ final String mName;

    /*package*/ final String mDesc;

    /*package*/ final String mCreatedUTC;

    /*package*/ final String mUpdatedUTC;

    /*package*/ final Author mAuthor;

    /*package*/ final Visibility mVisibility;

    /*package*/ final TemplateStructure mStructure;

    public Template(
            String type,
            long id,
            String name,
            String desc,
            String createdUTC,
            String updatedUTC,
            Author author,
            Visibility visibility,
            TemplateStructure structure) {
        this.mType = type;
        this.mId = id;
        this.mName = name;
        this.mDesc = desc;
        this.mCreatedUTC = createdUTC;
        this.mUpdatedUTC = updatedUTC;
        this.mAuthor = author;
        this.mVisibility = visibility;
        this.mStructure = structure;
    }

    public String getType() {
        return mType;
    }

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getDesc() {
        return mDesc;
    }

    public String getCreatedUTC() {
        return mCreatedUTC;
    }

    public String getUpdatedUTC() {
        return mUpdatedUTC;
    }

    public Author getAuthor() {
        return mAuthor;
    }

    public Visibility getVisibility() {
        return mVisibility;
    }

    public TemplateStructure getStructure() {
        return mStructure;
    }

    /**
     * Concatenates every field and calls toString on the nested author, visibility and structure,
     * so printing a Template also prints its whole module tree.
     */
    @Override
    public String toString() {
        return "Template{" +
                "mType=" + mType +
                "," + "mId=" + mId +
                "," + "mName=" + mName +
                "," + "mDesc=" + mDesc +
                "," + "mCreatedUTC=" + mCreatedUTC +
                "," + "mUpdatedUTC=" + mUpdatedUTC +
                "," + "mAuthor=" + mAuthor +
                "," + "mVisibility=" + mVisibility +
                "," + "mStructure=" + mStructure +
                "}";
    }

}
