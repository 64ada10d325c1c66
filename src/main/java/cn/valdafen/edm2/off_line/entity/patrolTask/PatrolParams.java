/*
 * Holds the top-level parameters of a patrol answer: a list of skip reasons and a list of options,
 * both starting empty, with a case-insensitive lookup of options by name.
 */
package cn.valdafen.edm2.off_line.entity.patrolTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 巡检应答数据最外层的参数：
 */
public class PatrolParams {

    private List<PatrolSkipReasons> reasons = new ArrayList<>();
    private List<PatrolOptions> options = new ArrayList<>();

    public List<PatrolSkipReasons> getReasons() {
        return reasons;
    }

    public List<PatrolOptions> getOptions() {
        return options;
    }

    /**
     * 按名称获取Option，忽略大小写
     */
    public PatrolOptions getOptionsByName(String optionsName){
        // Returns the first option whose name matches. It returns null when none matches or the
        // list is empty.
        for (PatrolOptions option : options){
            if (option.getName().equalsIgnoreCase(optionsName)){
                return option;
            }
        }
        return null;
    }

    public void setOptions(List<PatrolOptions> options) {
        this.options = options;
    }
}
