/*
 * Bundles the support details (name, message, phone, email and language) as five plain strings
 * with no checks or formatting. A caller fills them through the full constructor, through setters
 * after the empty constructor, or by writing the public fields. The getters hand back whatever was
 * stored last.
 */
package play.team.khelaghor.khelotour.Model;

public class SupportClass {

    /**
     * Every value here is free text, so a phone number or email address is kept exactly as given
     * and never parsed or validated.
     */
    public String support_name,support_message,support_phone,support_email,support_lang;

    /**
     * Builds an empty instance whose five fields stay null until they are assigned.
     */
    public SupportClass(){
    }

    /**
     * The arguments are taken in declaration order (name, message, phone, email, language).
     * Swapping two strings at a call site compiles without error but stores each value in the
     * wrong field.
     */
    public SupportClass(String support_name, String support_message, String support_phone, String support_email, String support_lang) {
        this.support_name = support_name;
        this.support_message = support_message;
        this.support_phone = support_phone;
        this.support_email = support_email;
        this.support_lang = support_lang;
    }

    public String getSupport_name() {
        return support_name;
    }

    public void setSupport_name(String support_name) {
        this.support_name = support_name;
    }

    public String getSupport_message() {
        return support_message;
    }

    public void setSupport_message(String support_message) {
        this.support_message = support_message;
    }

    public String getSupport_phone() {
        return support_phone;
    }

    public void setSupport_phone(String support_phone) {
        this.support_phone = support_phone;
    }

    public String getSupport_email() {
        return support_email;
    }

    public void setSupport_email(String support_email) {
        this.support_email = support_email;
    }

    public String getSupport_lang() {
        return support_lang;
    }

    public void setSupport_lang(String support_lang) {
        this.support_lang = support_lang;
    }
}
