package co.ralvonix.rider_safety;

// The page the rider lands on after login and the drawer's first item: the impact page
public class Dashboard extends ImpactReceiver {
}
