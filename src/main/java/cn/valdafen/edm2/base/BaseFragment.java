/*
 * Empty Fragment subclass that adds nothing to androidx Fragment.
 */
package cn.valdafen.edm2.base;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
}
