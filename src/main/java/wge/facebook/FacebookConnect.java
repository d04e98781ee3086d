/*
 * Bridges Facebook login, share dialogs, game requests, app invites and Graph API calls to native
 * code. init must run before anything else. It creates one CallbackManager, registers the login,
 * game request, share and app invite callbacks on it, and hooks activity results so these flows
 * can complete. Each outcome ends in one of three native calls: success with a string, or failure
 * or cancel with a clearQueue flag. Each of these calls runs on a fresh thread, and only login
 * outcomes pass clearQueue as true. The dialogs are static fields shared by every call after init.
 */
package wge.facebook;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.internal.Utility;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wge.common.WGEActivity;

public class FacebookConnect {
	
	/**
	 * Created in init and shared by all four callback registrations and by activityResultListener;
	 * it stays null until init runs.
	 */
	private static CallbackManager  callbackManager;
	private static GameRequestDialog gameRequestDialog;
	private static ShareDialog shareDialog;
	private static AppInviteDialog appInviteDialog;

	public static void init() {
		
        callbackManager = CallbackManager.Factory.create();
        
        LoginManager.getInstance().registerCallback(callbackManager, 
                new FacebookCallback<LoginResult>() {
					
					@Override
					public void onSuccess(LoginResult loginResult) {
						// Login success reports an empty string, not token data.
						reqSuccess("");
					}
					
                    @Override
                    public void onCancel() {
                  		// Login cancel and error pass clearQueue as true; every other flow in this
                  		// class passes false.
                  		reqCancel(true);
                    }

                    @Override
                    public void onError(FacebookException exception) {
                  		reqFailed(true);
                    }
                });
        
        gameRequestDialog = new GameRequestDialog(WGEActivity.getActivity());
        gameRequestDialog.registerCallback(callbackManager, 
                new FacebookCallback<GameRequestDialog.Result>() {

					@Override
					public void onSuccess(GameRequestDialog.Result result) {
						// The result looks like {"requestId":"123","recipients":["4","5"]}. If
						// building it throws, a failure is reported instead of a success.
						try {
							JSONObject jsonObj = new JSONObject();
							jsonObj.put("requestId", result.getRequestId());
							jsonObj.put("recipients", new JSONArray(result.getRequestRecipients()));
							
							reqSuccess(jsonObj.toString());
						} catch (JSONException e) {
							e.printStackTrace();
							reqFailed(false);
						}
					}

                    @Override
                    public void onCancel() {
                  		reqCancel(false);
                    }

                    @Override
                    public void onError(FacebookException error) {
                  		reqFailed(false);
                    }
        });
        
        shareDialog = new ShareDialog(WGEActivity.getActivity());
        shareDialog.registerCallback(callbackManager, 
                new FacebookCallback<Sharer.Result>() {

					@Override
					public void onSuccess(Sharer.Result result) {
						reqSuccess("");
					}

                    @Override
                    public void onCancel() {
                    	reqCancel(false);
                    }

                    @Override
                    public void onError(FacebookException error) {
                  		reqFailed(false);
                    }
        });
        
        appInviteDialog = new AppInviteDialog(WGEActivity.getActivity());
        appInviteDialog.registerCallback(callbackManager, 
                new FacebookCallback<AppInviteDialog.Result>() {

                	@Override
                	public void onSuccess(AppInviteDialog.Result result) {
                		reqSuccess("");            	
                	}

					@Override
					public void onCancel() {
						reqCancel(false);
					}

					@Override
					public void onError(FacebookException error) {
                  		reqFailed(false);
					}
            });
        
        // Routes activity results into callbackManager, which is how the callbacks registered
        // above get their results.
        Cocos2dxHelper.addOnActivityResultListener(activityResultListener);
	}	

	public static boolean hasLoggedIn() {
		return AccessToken.getCurrentAccessToken() != null;
	}
	
	/**
	 * True only when a token exists and holds every requested permission. No token gives false,
	 * while an empty array with a token gives true.
	 */
	public static boolean checkPermission(String[] permissions) {
		boolean ret = false;
		
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken != null) {
			Set<String> grantedPerms = accessToken.getPermissions();
			boolean allPermGranted = true;
			for(String perm: permissions) {
				if (!grantedPerms.contains(perm)) {
					allPermGranted = false;
					break;
				}
			}
			
			ret = allPermGranted;
		}
		
		return ret;
	}
	
	/**
	 * Read and publish permissions go through separate LoginManager calls; the outcome arrives
	 * through the login callback registered in init.
	 */
	public static void login(String permissions[], boolean isReadPermission) {
		List<String> permArray = Arrays.asList(permissions);
		if (isReadPermission)
			LoginManager.getInstance().logInWithReadPermissions(WGEActivity.getActivity(), permArray);
		else
			LoginManager.getInstance().logInWithPublishPermissions(WGEActivity.getActivity(), permArray);
	}

	public static void logout() {
		LoginManager.getInstance().logOut();
	}
	
	/**
	 * Returns "" rather than null when there is no current profile.
	 */
	public static String getSelfId() {
		final Profile profile = Profile.getCurrentProfile();
		if (profile != null) {
			return profile.getId();
		} else {
			return "";
		}
	}
	
	public static void getSelfInfo() {
		Bundle parameters = new Bundle();
		// The raw Graph response for these fields is what onReqSuccess receives.
		parameters.putString("fields", "name,gender,email,picture");
		
		graphRequest("me", parameters);
	}
	
	public static void getInvitableFriends(String[] excludeList, int limit) {		
		Bundle parameters = new Bundle();
		// Excluded ids are sent as a JSON array string, so {"1","2"} becomes ["1","2"]. A null or
		// empty list sends no exclusion.
		if (excludeList != null && excludeList.length > 0) {
			JSONArray arr = new JSONArray();
			for(String item: excludeList) {
				arr.put(item);
			}

			parameters.putString("excluded_ids", arr.toString());
		}
		
		// A zero or negative limit leaves the limit parameter out.
		if (limit > 0)
			parameters.putInt("limit", limit);
	
		graphRequest("me/invitable_friends", parameters);
	}
	
	public static void gameRequest(String[] recipientIds, String title, String message, String data, int filter) {
		GameRequestContent.Builder builder = new GameRequestContent.Builder();
		// Recipient ids are joined with commas, so {"11","22"} becomes "11,22".
		if (recipientIds != null && recipientIds.length > 0) {
			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append(recipientIds[0]);
			for(int i=1; i<recipientIds.length; i++) {
				strBuilder.append(',').append(recipientIds[i]);
			}
			builder.setTo(strBuilder.toString());
		}
		// title, message and data must be non-null; an empty string leaves that field unset.
		if (!title.isEmpty())
			builder.setTitle(title);
		if (!message.isEmpty())
			builder.setMessage(message);
		if (!data.isEmpty())
			builder.setData(data);

		// filter is 1-based; 0 means no action type
		GameRequestContent.ActionType actionType = null;
		if (filter > 0) {
			// filter 2 picks values()[1]. A filter above the number of action types throws
			// ArrayIndexOutOfBoundsException.
			actionType = GameRequestContent.ActionType.values()[filter - 1];
		}
		builder.setActionType(actionType);
		
		GameRequestContent content = builder.build();
		gameRequestDialog.show(content);
	}
	
	public static void shareLinkByDialog(String contentTitle, String contentDescription, String imageUrl, String contentUrl) {
		ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
		// All four arguments must be non-null; empty ones are skipped, and URLs go through
		// Uri.parse.
		if (!contentTitle.isEmpty())
			builder.setContentTitle(contentTitle);
		if (!contentDescription.isEmpty())
			builder.setContentDescription(contentDescription);
		if (!imageUrl.isEmpty())
			builder.setImageUrl(Uri.parse(imageUrl));
		if (!contentUrl.isEmpty())
			builder.setContentUrl(Uri.parse(contentUrl));
		
		shareDialog.show(builder.build());
	}
	
	public static void shareImageByDialog(String contentUrl, ShareImage[] photos) {
		SharePhotoContent.Builder contentBuilder = new SharePhotoContent.Builder();

		if (!contentUrl.isEmpty())
			contentBuilder.setContentUrl(Uri.parse(contentUrl));

		if (photos != null && photos.length > 0) {
			for (ShareImage photo : photos) {
				// For each photo, a URL wins over a file path. A photo with neither, or whose file
				// cannot be decoded into a bitmap, is left out, and the dialog still opens with
				// the rest. Entries must not be null.
				if (photo.getImageUrl() != null || photo.getImagePath() != null) {
					SharePhoto.Builder builder = new SharePhoto.Builder();
					builder.setUserGenerated(photo.isUserGenerated());
					if (photo.getImageUrl() != null) {
						builder.setImageUrl(Uri.parse(photo.getImageUrl()));
					} else {
						Bitmap bitmap = BitmapFactory.decodeFile(photo.getImagePath());
						if (bitmap != null) {
							builder.setBitmap(bitmap);
						} else {
							continue;
						}
					}
					contentBuilder.addPhoto(builder.build());
				}
			}
		}
		
		shareDialog.show(contentBuilder.build());
	}

	public static boolean canAppInvites() {
		// When no app settings are cached, starts loading them in the background. The answer comes
		// from AppInviteDialog.canShow without waiting for that load.
		if (Utility.getAppSettingsWithoutQuery(FacebookSdk.getApplicationId()) == null) {
			Utility.loadAppSettingsAsync(FacebookSdk.getApplicationContext(), FacebookSdk.getApplicationId());
		}
		return AppInviteDialog.canShow();
	}
	
	public static void appInvites(final String applinkUrl, final String previewImageUrl) {
		AppInviteContent.Builder builder = new AppInviteContent.Builder();
		// applinkUrl is set as given; previewImageUrl must be non-null, and an empty one is
		// skipped.
		builder.setApplinkUrl(applinkUrl);
		
		if (!previewImageUrl.isEmpty()) {
			builder.setPreviewImageUrl(previewImageUrl);
		}
		
		appInviteDialog.show(builder.build());
	}
	
	public static void shareContentByGraph(String message, String link, String name, String caption, String description, String picture) {		
		Bundle parameters = new Bundle();
		
		// Only non-empty fields are posted to me/feed; all six arguments must be non-null.
		if (!message.isEmpty())
			parameters.putString("message", message);
		if (!link.isEmpty())
			parameters.putString("link", link);
		if (!name.isEmpty())
			parameters.putString("name", name);
		if (!caption.isEmpty())
			parameters.putString("caption", caption);
		if (!description.isEmpty())
			parameters.putString("description", description);
		if (!picture.isEmpty())
			parameters.putString("picture", picture);
		
		graphRequest("me/feed", parameters, "POST");
	}
	
	/**
	 * The lowercase "get" still maps to GET because the three-argument overload compares ignoring
	 * case.
	 */
	private static void graphRequest(String graphPath, Bundle parameters) {
		graphRequest(graphPath, parameters, "get");
	}
	
	private static void graphRequest(String graphPath, Bundle parameters, String method) {
		// With no current token, no request is built and no native callback fires.
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken != null) {
			HttpMethod httpMethod;
			// Anything other than post or delete becomes GET.
			if (method.equalsIgnoreCase("post")) {
				httpMethod = HttpMethod.POST;
			} else if (method.equalsIgnoreCase("delete")) {
				httpMethod = HttpMethod.DELETE;
			} else {
				httpMethod = HttpMethod.GET;
			}
			
			final GraphRequest request = new GraphRequest(accessToken, graphPath, parameters, httpMethod, 
					new GraphRequest.Callback() {

						@Override
						public void onCompleted(GraphResponse response) {
							// A Graph error reports failure with clearQueue false; otherwise the
							// raw response string goes to native code.
							if (response.getError() != null) {
								reqFailed(false);
							} else {
								reqSuccess(response.getRawResponse());
							}
						}
				
			});
            request.setParameters(parameters);
            
            WGEActivity activity = WGEActivity.getActivity();
            // runOnUiThread starts the request from the activity's UI thread whichever thread
            // calls graphRequest.
            activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					request.executeAsync();
				}
            	
            });
		}
	}

    /**
     * Static fields are set in declaration order when the class loads, so this listener exists
     * before init passes it on. It delegates to callbackManager, which must be set by then.
     */
    private static PreferenceManager.OnActivityResultListener activityResultListener = new PreferenceManager.OnActivityResultListener() {
		
	    @Override
		public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
			return callbackManager.onActivityResult(requestCode, resultCode, data);
		}
    };
	
    /**
     * Implemented in native code and called only through the three req helpers below.
     */
    private static native void onReqSuccess(String resp);
    private static native void onReqFailed(boolean clearQueue);
    private static native void onReqCancel(boolean clearQueue);
    
    /**
     * Each outcome gets a new thread, so the native handler runs off the thread that delivered the
     * SDK callback.
     */
    private static void reqSuccess(final String result) {
        new Thread(new Runnable() {

			@Override
			public void run() {
		        onReqSuccess(result);
			}
        	
        }).start();	
    }
    
    private static void reqFailed(final boolean clearQueue) {
        new Thread(new Runnable() {

			@Override
			public void run() {
		        onReqFailed(clearQueue);
			}
        	
        }).start();	
    }
    
    private static void reqCancel(final boolean clearQueue) {
        new Thread(new Runnable() {

			@Override
			public void run() {
				onReqCancel(clearQueue);
			}
        	
        }).start();	
    }
    
    /**
     * Describes one photo for shareImageByDialog. Set imageUrl or imagePath, with the URL taking
     * priority; userGenerated is copied onto the SharePhoto.
     */
    public static class ShareImage {
    	private String imagePath;
    	private String imageUrl;
    	private boolean userGenerated;
		public String getImagePath() {
			return imagePath;
		}
		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}
		public String getImageUrl() {
			return imageUrl;
		}
		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}
		public boolean isUserGenerated() {
			return userGenerated;
		}
		public void setUserGenerated(boolean userGenerated) {
			this.userGenerated = userGenerated;
		}
    }
}
