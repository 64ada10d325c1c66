package cn.valdafen.edm2.bean;

/**
 * 下拉选项基础数据的容器，只作为 GlobalData.comboData 的类型（当前没有读写它的代码）。
 */
public class ProjectComboData {
}
