package base;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import permission.PermissionHelper;

/**
 * Base of every screen that asks for a runtime permission: the system answer is handed on to
 * PermissionHelper, which calls back the request made through it.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
