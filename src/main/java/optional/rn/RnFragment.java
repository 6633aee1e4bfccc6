/*
 * React fragment whose main component name is the inherited mComponentName field.
 */
package optional.rn;

import com.facebook.react.BaseReactFragment;

public class RnFragment extends BaseReactFragment {

  @Override
  public String getMainComponentName() {
    return mComponentName;
  }
}
