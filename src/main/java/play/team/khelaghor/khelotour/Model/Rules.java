/*
 * Carries three rule texts, rules, ffrules and ludorules, as public strings. Each one can be read
 * or changed either directly or through its matching getter and setter, with nothing in between.
 */
package play.team.khelaghor.khelotour.Model;

public class Rules {
    public String rules,ffrules,ludorules;

    public Rules(String rules, String ffrules, String ludorules) {
        this.rules = rules;
        this.ffrules = ffrules;
        this.ludorules = ludorules;
    }

    public String getRules() {
        return rules;
    }

    public void setRules(String rules) {
        this.rules = rules;
    }

    public String getFfrules() {
        return ffrules;
    }

    public void setFfrules(String ffrules) {
        this.ffrules = ffrules;
    }

    public String getLudorules() {
        return ludorules;
    }

    public void setLudorules(String ludorules) {
        this.ludorules = ludorules;
    }

    /**
     * Leaves all three texts null until a setter or a direct field write fills them.
     */
    public Rules() {
    }
}
