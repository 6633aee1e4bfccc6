// Stand-in for the network library's callback: called on the main thread with the answer or the failure.
package g.main;

import com.bytedance.retrofit2.Call;

public interface ApiCallback<T> {
    void onResponse(Call<T> call, ApiResponse<T> response);

    void onFailure(Call<T> call, Throwable t);
}
